/*
 * Builds the rows of the nearby-stops list, where each list item is a map from a direction key to
 * that direction's stop info, and a caller-owned SparseArray says which direction each position
 * shows. getView fills a recycled ViewHolder row from the chosen stop info. It decodes the
 * arrival-time string's one-character type prefix to pick sizes, unit text and icons. It then
 * picks a shadow and inner background by the row's place in the list, and cycles the colour of
 * middle and last rows through five layers. Callers swap data with the two update methods and must
 * refresh the list themselves.
 */
package com.dalretia.pandabus.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretia.pandabus.protocol.vo.NearbyStopInfo;
import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.enums.NearbyStopCellColor;
import com.dalretia.pandabus.ui.map.AMapUtil;

import java.util.List;
import java.util.Map;

/**
 * 附近站点界面适配器。
 * 因为界面设计为往返路线展示，所以每个ListView的性裡包含往返两条路线，默认展示上行方向。
 *
 */
public class NearbyStopAdapter extends BaseAdapter {

	private LayoutInflater listContainer; // 视图容器
	private List<Map<String, NearbyStopInfo>> listItems; // 每个视图包含的数据
	/**
	 * Keyed by list position; each value is used as the key into that position's map, and a
	 * missing entry means the row shows "up".
	 */
	private SparseArray<String> routeDirection; // 记录每个ListView每个性裡展示的站点方向
	private Context context;
	
	/**
	 * 根据站点列表生成适配器对象
	 * 
	 * @param context
	 * @param listItems
	 *            站点数据列表
	 * @param routeDirection
	 *            记录每个ListView每个性裡展示的站点方向
	 */
	public NearbyStopAdapter(Context context,
			List<Map<String, NearbyStopInfo>> listItems,
			SparseArray<String> routeDirection) {
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.context = context;
		this.routeDirection = routeDirection;
	}

	/**
	 * Only swaps the reference; it does not call notifyDataSetChanged, so the caller must do that
	 * for the list to redraw.
	 */
	public void updateAdapterData(List<Map<String, NearbyStopInfo>> listItems) {
		this.listItems = listItems;
	}
	
	/**
	 * The array is read fresh on every getView, so a direction change shows only after the list is
	 * redrawn.
	 */
	public void updateRouteDirection(SparseArray<String> routeDirection) {
		this.routeDirection = routeDirection;
	}
	
	public int getCount() {
		return listItems.size();
	}

	/**
	 * Rows carry no item object or id; everything in getView is looked up by position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.nearby_stop_cell,
					null);
			holder.routeName = (TextView) convertView
					.findViewById(R.id.tv_route);
			holder.stopNameAndDistance = (TextView) convertView
					.findViewById(R.id.tv_stop_distance);
			holder.destination = (TextView) convertView
					.findViewById(R.id.tv_destination);
			holder.arriveTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.unit = (TextView) convertView.findViewById(R.id.tv_unit);
			holder.favStop = (ImageView) convertView.findViewById(R.id.ns_fav_stop);
			holder.noBusImage = (ImageView) convertView.findViewById(R.id.iv_no_bus);
			holder.radar = (ImageView) convertView.findViewById(R.id.ns_live_radar);
			holder.addFavButton = (ImageView) convertView.findViewById(R.id.ns_add_fav);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A recycled row keeps the previous row's tag, so the position is set again on every bind,
		// and the button starts out disabled and not clickable.
		holder.addFavButton.setTag(position);
		holder.addFavButton.setEnabled(false);
		holder.addFavButton.setClickable(false);

		// 获取当前ListView中展示的方向，如果该ListView未展示过，则显示上行方向
		String routeDirectionStr = routeDirection.get(position);
		if (routeDirectionStr == null) {
			routeDirectionStr = "up";
		}
		
		// 根据当前展示方向显示站点信息
		NearbyStopInfo stopInfo = listItems.get(position).get(routeDirectionStr);
		
		// 如果该方向没有站点数据，则显示上行方向
		if (stopInfo == null) {
			// Falls back to the "up" entry when the chosen direction has no stop for this
			// position.
			stopInfo = listItems.get(position).get("up");
		}

		holder.routeName.setText(stopInfo.getRouteName());
		holder.stopNameAndDistance.setText(stopInfo.getStopShortName() + " | " + 
				AMapUtil.getFriendlyLength(context, stopInfo.getDistance()));
		
		holder.destination.setText("> " + stopInfo.getDestination() + " " + context.getString(R.string.direction));
		
		String finalTime = stopInfo.getArrivalTime();
		// Drops the type character and keeps the rest; for example "l5" gives time "5" with type
		// "l".
		String time = finalTime.substring(1, finalTime.length());

		// 首字符表示类型："l" 实时到站，"s" 计划时间，其他为没有班次
		holder.arriveTime.setVisibility(View.VISIBLE);
		holder.unit.setVisibility(View.VISIBLE);
		// The sizes and visibilities are reset on every bind because a recycled row may still
		// carry the small "arrive soon" size or a hidden view from another row.
		holder.arriveTime.setTextSize(32);
		String unit = "";
		if (finalTime.startsWith("l")) {
			holder.unit.setTextSize(14);
			// A real-time value of exactly "1" (the string "l1") shows no number, only the "arrive
			// soon" text at size 14.
			if ("1".equals(time)) {
				holder.arriveTime.setTextSize(14);
				time = "";
				unit = context.getString(R.string.arrive_soon);
			} else {
				unit = stopInfo.getUnit();
			}
			holder.noBusImage.setVisibility(View.GONE);
			holder.radar.setVisibility(View.VISIBLE);
		} else if (finalTime.startsWith("s")) {
			holder.arriveTime.setTextSize(32);
			unit = stopInfo.getUnit();
			holder.noBusImage.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the radar's space, so scheduled rows line up with
			// real-time ones.
			holder.radar.setVisibility(View.INVISIBLE);
		} else {
			// For any other prefix the time and unit both stay empty and the no-bus image is shown
			// instead.
			time = "";
			holder.noBusImage.setVisibility(View.VISIBLE);
			holder.radar.setVisibility(View.INVISIBLE);
		}
		
		holder.arriveTime.setText(time);
		holder.unit.setText(unit);
		
		if (stopInfo.isFavStop()) {
			holder.favStop.setVisibility(View.VISIBLE);
		} else {
			holder.favStop.setVisibility(View.INVISIBLE);
		}
		
		// A list of one item gets the single background. Otherwise position 0 gets the top, the
		// last position gets a coloured bottom and all others get a coloured middle. With 7 items,
		// position 6 uses colour index 6 % 5 = 1 and position 3 uses index 3. Padding is zeroed
		// after each setBackgroundResource because applying a drawable can also apply that
		// drawable's own padding.
		View child = convertView.findViewById(R.id.nearbystop_cell_layout);
		if (listItems.size() == 1) {
			convertView.setBackgroundResource(R.drawable.shadow_single);
			convertView.setPadding(0, 0, 0, 0);
			child.setBackgroundResource(R.drawable.nearbystop_list_single_layer);
		} else if (position == 0) {
			convertView.setBackgroundResource(R.drawable.shadow_top);
			convertView.setPadding(0, 0, 0, 0);
			child.setBackgroundResource(R.drawable.nearbystop_list_top_layer);
		} else if (position == listItems.size() - 1) {
			convertView.setBackgroundResource(R.drawable.shadow_bottom);
			convertView.setPadding(0, 0, 0, 0);
			setBottomCorner(position % 5, child);
		} else {
			convertView.setBackgroundResource(R.drawable.shadow_mid);
			convertView.setPadding(0, 0, 0, 0);
			setBgColor(position % 5, child);
		}
		
		return convertView;
	}

	/**
	 * The argument is the colour index (position % 5), not the list position. If no case matches,
	 * id stays 0 and the call clears the background.
	 */
	private void setBottomCorner(int position, View child) {
		int id = 0;
		NearbyStopCellColor color = NearbyStopCellColor.valueOf(position);
		switch (color) {
		case RED:
			id = R.drawable.nearbystop_list_bottom_red_layer;
			break;
		case ORANGE:
			id = R.drawable.nearbystop_list_bottom_orange_layer;
			break;
		case GREEN:
			id = R.drawable.nearbystop_list_bottom_green_layer;
			break;
		case BLUE:
			id = R.drawable.nearbystop_list_bottom_blue_layer;
			break;
		case PURPLE:
			id = R.drawable.nearbystop_list_bottom_purple_layer;
			break;
		}
		child.setBackgroundResource(id);
	}

	/**
	 * Same colour mapping as setBottomCorner but with the square-cornered middle layers. If no
	 * case matches, the child keeps whatever background it already had.
	 */
	private void setBgColor(int position, View child) {
		NearbyStopCellColor color = NearbyStopCellColor.valueOf(position);
		switch (color) {
		case RED:
			child.setBackgroundResource(R.drawable.nearbystop_list_red_layer);
			break;
		case ORANGE:
			child.setBackgroundResource(R.drawable.nearbystop_list_orange_layer);
			break;
		case GREEN:
			child.setBackgroundResource(R.drawable.nearbystop_list_green_layer);
			break;
		case BLUE:
			child.setBackgroundResource(R.drawable.nearbystop_list_blue_layer);
			break;
		case PURPLE:
			child.setBackgroundResource(R.drawable.nearbystop_list_purple_layer);
			break;
		}
	}
	
	/**
	 * Holds the views looked up once when a row is inflated, so rebinding a recycled row skips
	 * findViewById.
	 */
	public final class ViewHolder {
		public TextView routeName;
		public TextView stopNameAndDistance;
		public TextView destination;
		public TextView arriveTime;
		public TextView unit;
		public ImageView favStop;
		public ImageView noBusImage;
		public ImageView radar;
		public ImageView addFavButton;
	}
}
