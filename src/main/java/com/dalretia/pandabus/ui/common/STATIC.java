/*
 * Holds app-wide constants: preference keys for the last known location and the current city,
 * broadcast action names, message codes for location handling, a search radius, a notification id
 * and the alpha used for route lines.
 */
package com.dalretia.pandabus.ui.common;

public class STATIC {

	public static final String LAST_KNOW_LOCATION = "last_know_location";
	public static final String LAST_KNOW_LOCATION_LAT = "last_know_lat";
	public static final String LAST_KNOW_LOCATION_LNG = "last_know_lng";
	public static final int GOOGLE_POI_RADIUS = 50000;
	public static final String CURRENT_CITY = "CURRENT_CITY";

	/**
	 * These action strings must match the ones the receivers register for.
	 */
	public static final String MENU_CLICK_SELF_ACTION = "com.pandabus.menu.clickself";

	// address flag
	public static final int GET_CURRENT_ADDRESS = 1000;

	// first location handle
	public static final int FIRST_LOCATION = 1002;

	public static final String CITY_KEY = "市";

	public static final String MIXPANEL_KEY = "YOUR_MIXPANEL_TOKEN";

	public final static String PLANNER_ACTION = "planner_location";

	public static final String ALARM_CALLBACK_ACTION = "alarm_callback";

	public static final String IFLYTEK_KEY = "YOUR_IFLYTEK_APPID";

	public static final int NOTIFICATION_ID = 19172439;

	public static final int ROUTE_LINE_ALPHA = 220;

}
