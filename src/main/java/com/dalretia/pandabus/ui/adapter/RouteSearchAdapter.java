/*
 * Binds a list of routes to rows showing the route name and its destination followed by the
 * localised direction word. Each row is inflated once and keeps its views in a ViewHolder stored
 * as the view's tag.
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
import com.dalretia.pandabus.protocol.vo.RouteInfo;
import com.dalretia.pandabus.ui.R;

import java.util.List;

public class RouteSearchAdapter extends BaseAdapter {
	private Context context;
	private List<RouteInfo> routes;
	private int currentPosition = -1;
	
	static class ViewHolder {
		TextView routeName;
		TextView description;
		ImageView arrow;
	}
	
	public RouteSearchAdapter(Context context, List<RouteInfo> routes) {
		this.context = context;
		this.routes = routes;
		
	}
	
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged to redraw.
	 */
	public void updateRouteInfo(List<RouteInfo> routes) {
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
		// The id is the position itself, so it names a different route after the list is replaced.
		return position;
	}
	
	public void updatePosition(int position) {
		this.currentPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.route_search_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			// The holder is attached before its fields are filled; this works because the tag
			// stores the same object the fields are then written to.
			holder.routeName = AdapterHelper.findTextViewInflateView(convertView, R.id.item_route_name);
			holder.description = AdapterHelper.findTextViewInflateView(convertView, R.id.item_route_description);
			holder.arrow = (ImageView) convertView.findViewById(R.id.item_btn);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.routeName.setText(routes.get(position).getRouteName());
		holder.description.setText(routes.get(position).getDestination() + 
				" " + context.getResources().getString(R.string.direction));
		
		return convertView;
	}

}
