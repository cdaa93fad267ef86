// Stand-in for the Tencent QQ SDK: signs in the account set for this device, answers the app's graph
// requests for it and keeps what was shared or followed so tests can see it. No network; every
// request completes through onComplete on the main looper.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class Tencent {

	/** Token lifetime in seconds. */
	private static final String EXPIRES_IN = "7776000";

	private static volatile String deviceOpenId = "2000001";
	private static volatile String deviceNickname = "qq_user";
	private static volatile boolean cancelNext;
	private static final List<String> posted = Collections.synchronizedList(new ArrayList<String>());
	private static final Random random = new Random();

	private String accessToken;
	private String openId;
	private long expiresTime;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Sets the account signed in on this device. */
	public static void deviceAccount(String openId, String nickname) {
		deviceOpenId = openId;
		deviceNickname = nickname;
	}

	/** The user cancels the next sign-in (for tests). */
	public static void cancelNextLogin() {
		cancelNext = true;
	}

	/** Requests other than user info, in order: "<graph path> <params as JSON>". */
	public static List<String> posted() {
		return posted;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		// Scope is ignored, so every scope gets the same reply. The QQ SDK asks the user to grant
		// that scope.
		final boolean cancel = cancelNext;
		cancelNext = false;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("msg", "success");
		values.put("access_token", String.valueOf(random.nextLong() & Long.MAX_VALUE));
		values.put("openid", deviceOpenId);
		values.put("expires_in", EXPIRES_IN);
		final JSONObject response = new JSONObject(values);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (cancel) {
					listener.onCancel();
				} else {
					listener.onComplete(response);
				}
			}
		});
	}

	public void logout(Context context) {
		accessToken = null;
		openId = null;
		expiresTime = 0;
	}

	/** expiresIn is the lifetime in seconds, as digits. */
	public void setAccessToken(String token, String expiresIn) {
		accessToken = token;
		expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public boolean isSessionValid() {
		return accessToken != null && accessToken.length() > 0 && System.currentTimeMillis() < expiresTime;
	}

	/**
	 * Empty here, because login answers on its own. In the QQ SDK this hands the sign-in result on
	 * to the listener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) { }

	/** "user/get_simple_userinfo" answers the nickname; anything else is recorded and answers {"ret":0}. */
	public void requestAsync(String graphPath, Bundle params, String httpMethod, final IRequestListener listener, final Object state) {
		// httpMethod is ignored. The QQ SDK sends the request with that method.
		Map<String, Object> reply = new HashMap<String, Object>();
		reply.put("ret", 0);
		if ("user/get_simple_userinfo".equals(graphPath)) {
			reply.put("nickname", deviceNickname);
		} else {
			Map<String, Object> sent = new HashMap<String, Object>();
			if (params != null) {
				for (String key : params.keySet()) {
					sent.put(key, params.get(key));
				}
			}
			posted.add(graphPath + " " + new JSONObject(sent));
		}
		final JSONObject response = new JSONObject(reply);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(response, state);
			}
		});
	}
}
