/*
 * English text that LocaleString uses in place of the CNString constant with the same name.
 */
package com.dalretia.pandabus.protocol.utils;

public class ENString {
	public static final String TIME_A_BUS ="min a bus";
	public static final String STOP_LEFT ="stops here";
	public static final String KM ="Km";
	public static final String M ="米";
}
