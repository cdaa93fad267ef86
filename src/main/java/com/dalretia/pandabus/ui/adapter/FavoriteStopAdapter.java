/*
 * Binds FavoriteStop objects to list rows showing the stop name and a "route-destination" line.
 * Like the alarm adapter it keeps its own list field and overrides count, lookup, view creation
 * and sorting to use it, leaving ArrayAdapter's internal list empty.
 */
package com.dalretia.pandabus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.vo.FavoriteStop;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FavoriteStopAdapter extends ArrayAdapter<FavoriteStop>{
	private Context context;
	private List<FavoriteStop> favstops;
	private LayoutInflater listContainer;

	public FavoriteStopAdapter(Context context, int textViewResourceId,
			List<FavoriteStop> favstops) {
		super(context, textViewResourceId);
		this.context = context;
		this.favstops = favstops;
		this.listContainer = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the list without calling notifyDataSetChanged, so the view only changes on the next
	 * redraw the caller requests.
	 */
	public void updateAdapterData(List<FavoriteStop> favstops){
		this.favstops = favstops;
	}

	@Override
	public int getCount() {
		return favstops.size();
	}

	@Override
	public FavoriteStop getItem(int position) {
		return favstops.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and their two text views cached in a ViewHolder tag; recycled
		// rows skip the findViewById calls.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.fav_stop_item, null);
			holder.favstopName = (TextView) convertView.findViewById(R.id.fav_top_name);
			holder.description = (TextView) convertView.findViewById(R.id.fav_stop_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FavoriteStop favStop = favstops.get(position);
		holder.favstopName.setText(favStop.getStopName());
		holder.description.setText(favStop.getRouteName() + "-" + favStop.getDestination());

		return convertView;
	}

	public final class ViewHolder {
		public TextView favstopName;
		public TextView description;
	}

	@Override
	public void sort(Comparator<? super FavoriteStop> comparator) {
		// Reorders the caller's list in place and then redraws.
		Collections.sort(favstops, comparator);
		notifyDataSetChanged();
	}
	
}
