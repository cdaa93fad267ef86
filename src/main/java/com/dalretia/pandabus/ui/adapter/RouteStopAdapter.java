/*
 * Shows the stops of one route in order. Each row has a start, middle or end marker on the left
 * and an alarm icon on the right, plus a bus icon where a live bus is reported. The stop at
 * stopSequence is highlighted and gets the distance text. Alarm stops for the current session city
 * are read from the database at construction and again by refreshListView, and refreshLivebus
 * swaps the live-bus data. Both of these redraw the list.
 */
package com.dalretia.pandabus.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretia.pandabus.protocol.vo.LiveBusInfo;
import com.dalretia.pandabus.protocol.vo.Stop;
import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.IconUtils;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.db.AlarmMgmtDbUtils;
import com.dalretia.pandabus.ui.vo.AlarmStop;

import java.util.List;

public class RouteStopAdapter extends BaseAdapter {

	private LayoutInflater listContainer; // 视图容器
	private List<Stop> listItems; // 每个视图包含的数据
	private Context context;
	/**
	 * Keyed by stop index, not stop id; null or empty means no bus icons are drawn.
	 */
	private SparseArray<LiveBusInfo> liveBuses; // 所有实时公交
	private Drawable alarmIcon;
	private SparseArray<AlarmStop> alarmStops;
	private int color;
	private int stopSequence;
	private String distance;

	public RouteStopAdapter(Context context, List<Stop> listItems, int color, 
			int stopSequence, String distance) {
		this(context, listItems, color, stopSequence, distance, null);
	}
	
	public RouteStopAdapter(Context context, List<Stop> listItems, int color,
			int stopSequence, String distance, SparseArray<LiveBusInfo> liveBuses) {
		this.context = context;
		this.listItems = listItems;
		listContainer = LayoutInflater.from(context);
		this.color = color;
		this.stopSequence = stopSequence;
		this.distance = distance;
		this.liveBuses = liveBuses;
		alarmIcon = this.context.getResources().getDrawable(R.drawable.rl_alarm_gray);
		loadAlarmStops();
	}

	/**
	 * Opens the alarm database, reads the alarm stops for Session.currentCity, keyed by stop id,
	 * and closes the connection. Session.currentCity must be set before this runs.
	 */
	public void loadAlarmStops() {
		String cityCode = Session.currentCity.getCityCode();
		AlarmMgmtDbUtils alarmDB = new AlarmMgmtDbUtils(context);
		this.alarmStops = alarmDB.getAllAlarmStops(cityCode);
		alarmDB.closeConnection();
	}
	
	public void refreshListView() {
		loadAlarmStops();
		this.notifyDataSetChanged();
	}

	public SparseArray<AlarmStop> getAlarmStops() {
		return alarmStops;
	}

	public void refreshLivebus(SparseArray<LiveBusInfo> liveBus) {
		this.liveBuses = liveBus;
		this.notifyDataSetChanged();
	}
	
	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	/**
	 * The stop's index serves as the row id.
	 */
	public long getItemId(int position) {
		return listItems.get(position).getIndex();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = listContainer.inflate(R.layout.route_stop_list_cell, null);

			holder.stopName = (TextView) convertView.findViewById(R.id.rsl_stop_name);
			holder.bus = (ImageView) convertView.findViewById(R.id.rsl_bus);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Stop stop = listItems.get(position);

		Drawable d = null;
		// In a one-item list, position 0 takes the start marker because that check comes first.
		if (position == 0) {
			d = context.getResources().getDrawable(R.drawable.rsl_start_stop);
		} else if (position == listItems.size() - 1) {
			d = context.getResources().getDrawable(R.drawable.rsl_end_stop);
		} else {
			d = context.getResources().getDrawable(R.drawable.rsl_mid_stop);
		}
		// Starts from the shared gray icon and swaps in a colour icon only when this stop id has
		// an alarm; an alarm type of 1 selects the other icon variant.
		Drawable alarmIcon = this.alarmIcon;
		if (alarmStops != null && alarmStops.get(stop.getStopId()) != null) {
			AlarmStop as = alarmStops.get(stop.getStopId());
			alarmIcon = context.getResources()
					.getDrawable(
							IconUtils.getAlarmTypeIcon(this.color,as.getType() == 1));
		}
		// stopSequence counts from 1, so a stopSequence of 3 highlights position 2. An empty
		// distance shows the name alone, without the " | " separator.
		if (position == stopSequence - 1) {
			holder.stopName.setTextColor(context.getResources().getColor(R.color.light_blue));
			String str;
			if (!"".equals(distance)) {
				str = stop.getStopName() + " | " + distance;
			} else {
				str = stop.getStopName();
			}
			holder.stopName.setText(str);
		} else  {
			holder.stopName.setTextColor(Color.WHITE);
			holder.stopName.setText(stop.getStopName());
		}
		// Hidden first so a recycled row never keeps another stop's bus icon.
		holder.bus.setVisibility(View.GONE);
		if (liveBuses != null && liveBuses.size() > 0
				&& liveBuses.get(stop.getIndex()) != null) {
			holder.bus.setImageResource(IconUtils.getStaticBusIcon(color));
			holder.bus.setVisibility(View.VISIBLE);
		}
		
		// The stop marker goes on the left and the alarm icon on the right of the name.
		holder.stopName.setCompoundDrawablesWithIntrinsicBounds(d, null,alarmIcon, null);

		return convertView;
	}

	public final class ViewHolder {
		public TextView stopName;
		public ImageView bus; // 客运车
	}

}
