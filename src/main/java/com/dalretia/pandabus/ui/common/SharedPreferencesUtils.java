/*
 * A static wrapper over one private SharedPreferences file named "Pandabus".
 * initSharedPreferencesUtils must run first. savePreferences and the typed getters, except the
 * getPreferencesString overloads that take a Context, use the cached instance and editor directly.
 * Writes go through commit, and the result is logged.
 */
package com.dalretia.pandabus.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalretia.pandabus.protocol.utils.FFLog;

public class SharedPreferencesUtils {

	private final static FFLog LOG = FFLog.getLogInstance(SharedPreferencesUtils.class);
	private static SharedPreferences sharePre;
	/**
	 * One editor is shared by all saves and reused across calls.
	 */
	private static SharedPreferences.Editor editor;
	private static final String SHARED_PREFERENCES_NAME = "Pandabus";

	public static void initSharedPreferencesUtils(Context context) {
		sharePre = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		editor = sharePre.edit();
	}

	public static SharedPreferences getSharedPreferences() {
		return SharedPreferencesUtils.sharePre;
	}

	public static void savePreferences(String key, Object obj) {
		// Types other than String, Integer, Boolean, Float and Long are ignored, but commit still
		// runs. For example, a Double writes nothing.
		if (obj instanceof String) {
			SharedPreferencesUtils.editor.putString(key, (String) obj);
		} else if (obj instanceof Integer) {
			SharedPreferencesUtils.editor.putInt(key, (Integer) obj);
		} else if (obj instanceof Boolean) {
			SharedPreferencesUtils.editor.putBoolean(key, (Boolean) obj);
		} else if (obj instanceof Float) {
			SharedPreferencesUtils.editor.putFloat(key, (Float) obj);
		} else if (obj instanceof Long) {
			SharedPreferencesUtils.editor.putLong(key, (Long) obj);
		}
		// commit writes synchronously and blocks the calling thread until the preferences are
		// stored.
		if (SharedPreferencesUtils.editor.commit()) {
			SharedPreferencesUtils.LOG.info("save success");
		} else {
			SharedPreferencesUtils.LOG.info("save error");
		}
	}

	public static String getPreferencesString(Context context, String key, String defValue) {
		// This lazily creates the shared instance but not the editor, so savePreferences still
		// needs initSharedPreferencesUtils.
		if (SharedPreferencesUtils.sharePre == null)
			SharedPreferencesUtils.sharePre = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return SharedPreferencesUtils.sharePre.getString(key, defValue);
	}

	public static String getPreferencesString(Context context, String sharedPreferencesName, String key, String defValue) {
		// Reads from the named file each time without touching the cached instance.
		SharedPreferences sharePre = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
		return sharePre.getString(key, defValue);
	}

	public static long getPreferencesLong(String key, long defValue) {
		return SharedPreferencesUtils.sharePre.getLong(key, defValue);
	}

	public static boolean getPreferencesBoolean(String key, boolean defValue) {
		return SharedPreferencesUtils.sharePre.getBoolean(key, defValue);
	}

	public static float getPreferencesFloat(String key, float defValue) {
		return SharedPreferencesUtils.sharePre.getFloat(key, defValue);
	}

	public static int getPreferencesInt(String key, int defValue) {
		return SharedPreferencesUtils.sharePre.getInt(key, defValue);
	}

	public static void deleteByKey(String key) {
		// Uses a new editor rather than the cached one, and discards commit's result.
		SharedPreferencesUtils.sharePre.edit().remove(key).commit();
	}

}
