// Stand-in for the JPush push SDK: no push service. The action and extra names below are what the
// manifest and tests use to drive the app's receiver with Intents.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.api.ACTION_REGISTRATION_ID";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.api.ACTION_UNREGISTER";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.api.ACTION_MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.api.ACTION_NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.api.ACTION_NOTIFICATION_OPENED";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.api.EXTRA_REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.api.EXTRA_MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.api.EXTRA_EXTRA";
	/** An int extra. */
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.api.EXTRA_NOTIFICATION_ID";

	/** The last alias and tags the app registered. */
	public static volatile String alias;
	public static volatile Set<String> tags;

	public static void setDebugMode(boolean debug) { }

	public static void init(Context context) { }

	/**
	 * This only stores the values for tests to read, whereas the real SDK sends the alias and tags
	 * to the push server.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
	}
}
