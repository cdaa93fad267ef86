// Stand-in for the Umeng analytics SDK: the app reports screens and events; nothing is collected or sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void onResume(Context context) { }

	public static void onPause(Context context) { }

	public static void onEvent(Context context, String event) { }

	public static void onEvent(Context context, String event, Map<String, String> values) { }

	public static void onEventBegin(Context context, String event) { }

	public static void onEventEnd(Context context, String event) { }

	public static void onEventDuration(Context context, String event, long duration) { }

	public static void onKillProcess(Context context) { }

	public static void flush(Context context) { }

	public static void openActivityDurationTrack(boolean track) { }

	public static void setDebugMode(boolean debug) { }

	public static void setAutoLocation(boolean auto) { }

	public static void setSessionContinueMillis(long millis) { }

	/**
	 * Fetches no online parameters here, unlike Umeng's agent, which downloads them from its
	 * server.
	 */
	public static void updateOnlineConfig(Context context) { }
}
