/*
 * Wraps the caller's list by reference, so changes the caller makes to it appear after
 * notifyDataSetChanged. getView reuses recycled rows through a ViewHolder kept in the view's tag.
 */
package com.dalretia.pandabus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalretia.pandabus.helper.AdapterHelper;
import com.dalretia.pandabus.protocol.vo.StopInfo;
import com.dalretia.pandabus.ui.R;

import java.util.List;

/**
 * Rows of stop names for the stop search, in the order of the given list.
 */
public class StopSearchAdapter extends BaseAdapter {
	private Context context;
	private List<StopInfo> stops;
	
	static class ViewHolder {
		TextView stopName;
	}
	
	public StopSearchAdapter(Context context, List<StopInfo> stops) {
		this.context = context;
		this.stops = stops;
	}

	@Override
	public int getCount() {
		return stops.size();
	}

	@Override
	public Object getItem(int position) {
		return stops.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not the stop id, so ids change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when none is recycled. Its TextView is then cached in the holder,
		// so later binds skip the lookup.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.stop_search_item, null);
			holder = new ViewHolder();
			holder.stopName = AdapterHelper.findTextViewInflateView(convertView, R.id.item_stop_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.stopName.setText(stops.get(position).getStopName());
		
		return convertView;
	}

}
