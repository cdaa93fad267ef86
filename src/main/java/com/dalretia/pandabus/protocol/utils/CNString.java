/*
 * Chinese text for bus interval, stops remaining and distance units, chosen by LocaleString.
 */
package com.dalretia.pandabus.protocol.utils;

public class CNString {
	public static final String TIME_A_BUS ="分钟一班";
	public static final String STOP_LEFT ="站后到达";
	public static final String KM ="公里";
	public static final String M ="米";
}
