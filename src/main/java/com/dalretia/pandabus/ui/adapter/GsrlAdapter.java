/*
 * Shows route search results as rows of route name plus direction, one row per GrslInfo in the
 * list. Text views are found through AdapterHelper and cached with the arrow image in a ViewHolder
 * attached as the row tag. updateRouteInfo and updatePosition only store values; neither asks the
 * list to redraw.
 */
package com.dalretia.pandabus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretia.pandabus.helper.AdapterHelper;
import com.dalretia.pandabus.protocol.vo.GrslInfo;
import com.dalretia.pandabus.ui.R;

import java.util.List;

public class GsrlAdapter extends BaseAdapter {

	private int currentPosition;
	private Context context;
	private List<GrslInfo> routes;

	public GsrlAdapter(Context context, List<GrslInfo> routes) {
		this.context = context;
		this.routes = routes;
		this.currentPosition = -1;
	}

	public void updateRouteInfo(List<GrslInfo> routes) {
		this.routes = routes;
	}

	@Override
	public int getCount() {
		return routes.size();
	}

	@Override
	public Object getItem(int position) {
		return routes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void updatePosition(int position){
		this.currentPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.route_search_item, null);
			holder = new ViewHolder();
			// The holder is tagged before its fields are filled; this works because the tag holds
			// the same object that is filled next.
			convertView.setTag(holder);
			holder.routeName = AdapterHelper.findTextViewInflateView(convertView, R.id.item_route_name);
			holder.description = AdapterHelper.findTextViewInflateView(convertView, R.id.item_route_description);
			holder.arrow = (ImageView) convertView.findViewById(R.id.item_btn);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.routeName.setText(routes.get(position).getRouteName());
		// A direction of "North" gives "North " followed by the localized direction word.
		holder.description.setText(routes.get(position).getDirection() + " "
				+ context.getResources().getString(R.string.direction));

		return convertView;
	}

	static class ViewHolder {
		TextView routeName;
		TextView description;
		ImageView arrow;
	}
}
