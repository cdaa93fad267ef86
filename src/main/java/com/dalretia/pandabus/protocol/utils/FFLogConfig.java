/*
 * Holds the single global switch that FFLog reads before each message.
 */
package com.dalretia.pandabus.protocol.utils;

/**
 * 此类标识是否开启log日志;
 *
 */
public class FFLogConfig {
	public static boolean isDebug = false;
}
