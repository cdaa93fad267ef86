/*
 * Lists the message codes passed through Handlers, each with a fixed integer, and turns an integer
 * back into its constant. The codes have gaps: 1, 14 and 17 map to no constant. The code, not the
 * ordinal, identifies a message, since the two differ: GET_CURRENT_ADDRESS is ordinal 1 but code
 * 2.
 */
package com.dalretia.pandabus.ui.enums;

/**
 * 全局的Handler消息定义，主要应用于应用中的Handler的消息异步处理。<br>
 * 其中：
 * <ul>
 * <li>NEARBY_STOP_ACTIVITY:跳转到附近站点
 * <li>GET_CURRENT_ADDRESS 获取当前地址
 * <li>SHOW_LOADING：显示进度框
 * <li>HIDE_LOADING：隐藏进度框
 * <li>REFRESH_LOADING：刷新进度框信息
 * <li>SET_ROUTE_INFO：设置路线信息到listview
 * <li>SCROLL_STOP_LIST：scroll线路list到某一位置
 * <li>DO_NOT_SUPPORT_CITY：不支持当前城市
 * <li>CANNOT_GET_ADDRESS：无法获取当前位置信息
 * <li>NOT_CURRENT_CITY：不是当前城市，请切换城市
 * <li>NO_NEARBY_STOP：当前位置附近无站点
 * <li>FIT_MAP_MARKERS：设置地图Markers
 * <li>CHECK_TIMEOUT：检查连接是否超时
 * <li>ANIMATE_MAP：地图动画
 * <li>SHOW_ROUTE_ON_MAP：在地图上显示路线
 * <li>ADD_ALARM: 进行闹钟设置
 * <li>REFRESH_NEARBY_STOP:刷新附近站点
 * </ul>
 */
public enum HandlerMessage {
	/**
	 * A new constant needs a code not already in use and a matching case in valueOf, or looking it
	 * up by code returns null.
	 */
	NEARBY_STOP_ACTIVITY(0), GET_CURRENT_ADDRESS(2), SHOW_LOADING(
			3), HIDE_LOADING(4), REFRESH_LOADING(5), SET_ROUTE_INFO(
			6), SCROLL_STOP_LIST(7), DO_NOT_SUPPORT_CITY(8), CANNOT_GET_ADDRESS(
			9), NOT_CURRENT_CITY(10), NO_NEARBY_STOP(11), FIT_MAP_MARKERS(
			12), CHECK_TIMEOUT(13), REFRESH_NEARBY_STOP(15), RESET_NEARBY_STOP_CELL(
					16), SHOW_WALK_PATH(18), SHOW_INFO_WINDOW(19), ANIMATE_MAP(20), SHOW_ROUTE_ON_MAP(
							21), SHOW_ADD_ALARM_NOTIFICATION(22), ADD_ALARM(23), HANDLER_ALARM_CALLBACK(24);

	private int value = 0;

	private HandlerMessage(int value) {
		this.value = value;
	}

	public int value() {
		return this.value;
	}

	/**
	 * Switches on the raw code; a gap code such as 14 falls to the default and yields null.
	 */
	public static HandlerMessage valueOf(int value) {
		switch (value) {
		case 0:
			return NEARBY_STOP_ACTIVITY;
		case 2:
			return GET_CURRENT_ADDRESS;
		case 3:
			return SHOW_LOADING;
		case 4:
			return HIDE_LOADING;
		case 5:
			return REFRESH_LOADING;
		case 6:
			return SET_ROUTE_INFO;
		case 7:
			return SCROLL_STOP_LIST;
		case 8:
			return DO_NOT_SUPPORT_CITY;
		case 9:
			return CANNOT_GET_ADDRESS;
		case 10:
			return NOT_CURRENT_CITY;
		case 11:
			return NO_NEARBY_STOP;
		case 12:
			return FIT_MAP_MARKERS;
		case 13:
			return CHECK_TIMEOUT;
		case 15:
			return REFRESH_NEARBY_STOP;
		case 16:
			return RESET_NEARBY_STOP_CELL;
		case 18:
			return SHOW_WALK_PATH;
		case 19:
			return SHOW_INFO_WINDOW;
		case 20:
			return ANIMATE_MAP;
		case 21:
			return SHOW_ROUTE_ON_MAP;
		case 22:
			return SHOW_ADD_ALARM_NOTIFICATION;
		case 23:
			return ADD_ALARM;
		case 24:
			return HANDLER_ALARM_CALLBACK;
		default:
			return null;
		}
	}
}
