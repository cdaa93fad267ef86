/*
 * Binds a list of AlarmStop objects to list rows, each showing the stop name, a route-destination
 * line and an alarm switch button. The adapter reads from its own alarmStops field rather than
 * ArrayAdapter's internal list, so getCount, getItem, getView and sort all go through that field.
 * Callers swap data with updateAdapterData, which does not redraw, or with refreshAdapter, which
 * also calls notifyDataSetChanged.
 */
package com.dalretia.pandabus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.IconUtils;
import com.dalretia.pandabus.ui.vo.AlarmStop;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlarmStopAdapter extends ArrayAdapter<AlarmStop>{
	private Context context;
	private List<AlarmStop> alarmStops;
	private LayoutInflater listContainer;

	public AlarmStopAdapter(Context context, int textViewResourceId,
			List<AlarmStop> alarmStops) {
		// The superclass is given no list, so its own storage stays empty; every count and lookup
		// here is overridden to use alarmStops instead.
		super(context, textViewResourceId);
		this.context = context;
		this.alarmStops = alarmStops;
		this.listContainer = LayoutInflater.from(context);
	}
	
	public void updateAdapterData(List<AlarmStop> alarmStops){
		this.alarmStops = alarmStops;
	}
	
	public void refreshAdapter(List<AlarmStop> alarmStops){
		this.alarmStops = alarmStops;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return alarmStops.size();
	}

	@Override
	public AlarmStop getItem(int position) {
		return alarmStops.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.alarm_stop_item, null);
			holder.stopName = (TextView) convertView.findViewById(R.id.fav_top_name);
			holder.description = (TextView) convertView.findViewById(R.id.fav_stop_desc);
			holder.switcher = (Button) convertView.findViewById(R.id.alarm_switcher);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AlarmStop alarmStop = alarmStops.get(position);
		holder.stopName.setText(alarmStop.getStopName());
		holder.description.setText(alarmStop.getRouteName() + "-" + alarmStop.getDestination() + " "
				+ context.getResources().getString(R.string.direction));
		holder.switcher.setBackgroundResource(IconUtils.getAlarmStatus(alarmStop.getType(), alarmStop.isSwitcher()));
		// Tagging the button with its row index lets a click listener map the pressed switch back
		// to getItem(position); the tag is rewritten on every bind because a recycled row can sit
		// at a new position.
		holder.switcher.setTag(position);

		return convertView;
	}

	public final class ViewHolder {
		public TextView stopName;
		public TextView description;
		public Button switcher;
	}

	@Override
	public void sort(Comparator<? super AlarmStop> comparator) {
		// Sorts the caller's list in place, so whoever else holds that list sees the new order
		// too.
		Collections.sort(alarmStops, comparator);
		notifyDataSetChanged();
	}
	
}
