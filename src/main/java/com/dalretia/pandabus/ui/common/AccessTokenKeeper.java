/*
 * Persists login data in one SharedPreferences file. For each account type it keeps a token, user
 * id, expiry time and user name under keys prefixed with the enum's value, and it keeps the app's
 * own user profile separately under plain keys. Writers commit each batch synchronously. Readers
 * rebuild an OutBinder or PersonInfo only when the stored user id is non-empty, and otherwise
 * return null. getBindings collects every stored binding, isLogin reads the plain UserName key,
 * and clear wipes both sets at once.
 */
package com.dalretia.pandabus.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalretia.pandabus.protocol.vo.PersonInfo;
import com.dalretia.pandabus.ui.vo.OutBinder;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类提供了读取SharedPreference文件中已保存的Token、Expires等信息的接口.
 * 以及清空当前已保存的Token、Expires等信息
 */
public class AccessTokenKeeper {

	/**
	 * Every method opens this same file, so binding keys and profile keys share one namespace and
	 * are kept apart only by the type prefix.
	 */
	private static final String PREFERENCES_NAME = "pandabus_login";

	/**
	 * 保存 Token 对象到 SharedPreferences。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param token
	 *            Token 对象
	 */
	public static void keepAccessToken(Context context,
			Oauth2AccessToken token, String userId, ACCOUNT_TYPE type) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);

		SharedPreferences.Editor editor = pref.edit();

		// Keys are the prefix plus a suffix, e.g. SINA_WEIBO gives sina_Token, sina_UserId and
		// sina_ExpiresTime; unlike keepOutBinder, this method writes no user name.
		editor.putString(type.value() + "_Token", token.getToken());
		editor.putString(type.value() + "_UserId", userId);
		editor.putLong(type.value() + "_ExpiresTime",
				token.getExpiresTime());

		// commit writes to disk synchronously; its boolean result is ignored here.
		editor.commit();
	}

	public static void keepOutBinder(Context context, OutBinder binder) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();

		final String type = binder.getType().value();
		editor.putString(type + "_Token", binder.getAccessToken());
		editor.putString(type + "_UserId", binder.getUserId());
		editor.putLong(type + "_ExpiresTime", binder.getExpirationDate());
		editor.putString(type + "_UserName", binder.getUserName());
		editor.commit();
	}

	public static void removeOutBinder(Context context, ACCOUNT_TYPE type) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();

		// Only the four keys of this type are removed, leaving other bindings and the profile
		// intact.
		final String key = type.value();
		editor.remove(key + "_Token");
		editor.remove(key + "_UserId");
		editor.remove(key + "_ExpiresTime");
		editor.remove(key + "_UserName");

		editor.commit();
	}

	public static OutBinder readOutBinder(Context context, ACCOUNT_TYPE type) {
		OutBinder binder = null;
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);

		final String key = type.value();
		final String userId = pref.getString(key + "_UserId", "");
		// A missing or empty user id means no binding, so null is returned; other fields fall back
		// to empty strings and an expiry of 0.
		if (!"".equals(userId)) {
			binder = new OutBinder();
			binder.setType(type);

			binder.setUserId(userId);
			binder.setUserName(pref.getString(key + "_UserName", ""));
			binder.setAccessToken(pref.getString(key + "_Token", ""));
			binder.setExpirationDate(pref.getLong(key + "_ExpiresTime", 0l));
		}

		return binder;
	}

	public static List<OutBinder> getBindings(Context context) {
		List<OutBinder> binders = new ArrayList<OutBinder>();
		// Iterates every constant in declaration order, including ALL, and skips types with no
		// stored user id; the list is empty, never null, when nothing is bound.
		for (ACCOUNT_TYPE type : ACCOUNT_TYPE.values()) {
			OutBinder b = readOutBinder(context, type);
			if (b != null) {
				binders.add(b);
			}
		}
		return binders;
	}

	public static void keepUserInfo(Context context, PersonInfo person) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();

		// Unprefixed keys keep the profile apart from binding keys such as qq_UserId.
		editor.putString("UserId", person.getUserId());
		editor.putString("UserName", person.getUserName());
		editor.putString("Tel", person.getTel());
		editor.putString("PortraitUrl", person.getPortraitUrl());
		editor.putString("Token", person.getAccessToken());
		editor.putLong("ExpirationDate", person.getExpirationDate());
		editor.putString("Email", person.getEmail());

		editor.commit();
	}

	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// Clears the whole file, so every binding is removed along with the profile.
		editor.clear();
		editor.commit();
	}

	/**
	 * 从 SharedPreferences 读取 Token 信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param type
	 *            账号类型
	 */
	public static Oauth2AccessToken readAccessToken(Context context,
			ACCOUNT_TYPE type) {
		// Always returns a token object; when nothing is stored it holds an empty token and an
		// expiry of 0.
		Oauth2AccessToken token = new Oauth2AccessToken();

		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);

		token.setToken(pref.getString(type.value() + "_Token", ""));
		token.setExpiresTime(pref.getLong(type.value() + "_ExpiresTime", 0l));
		return token;
	}

	public static String readUserName(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("UserName", "");
	}

	public static PersonInfo readPersonInfo(Context context) {
		PersonInfo pi = null;
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		String userId = pref.getString("UserId", "");
		if (!"".equals(userId)) {
			pi = new PersonInfo();
			pi.setUserId(userId);
			pi.setUserName(pref.getString("UserName", ""));
			pi.setTel(pref.getString("Tel", ""));
			pi.setPortraitUrl(pref.getString("PortraitUrl", ""));
			pi.setAccessToken(pref.getString("Token", ""));
			pi.setExpirationDate(pref.getLong("ExpirationDate", 0l));
			pi.setEmail(pref.getString("Email", ""));
		}
		return pi;
	}

	public static boolean isLogin(Context context) {
		// Login is judged by UserName, not UserId, so a saved profile with an empty user name
		// reads as logged out.
		return !readUserName(context).equals("");
	}

	/**
	 * value() supplies the key prefix; changing one of these strings leaves data saved under the
	 * old prefix unreachable.
	 */
	public static enum ACCOUNT_TYPE {
		SINA_WEIBO("sina"), QQ("qq"), PANDABUS("pandabus"), RENREN("renren"), ALL(
				"ALL");

		private String type;

		private ACCOUNT_TYPE(String type) {
			this.type = type;
		}

		public String value() {
			return this.type;
		}
	}
}
