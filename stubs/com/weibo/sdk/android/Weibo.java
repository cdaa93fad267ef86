// Stand-in for the Sina Weibo service as the SDK reaches it: signs in the account set for this device,
// posts statuses and follows for it, and keeps what was posted so tests can see it. No network.
package com.weibo.sdk.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.net.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class Weibo {

	/** Token lifetime in seconds. */
	private static final String EXPIRES_IN = "2592000";

	private static volatile String uid = "1000001";
	private static volatile String userName = "weibo_user";
	private static volatile boolean cancelNext;
	private static final List<String> posted = Collections.synchronizedList(new ArrayList<String>());
	private static final Random random = new Random();

	/** Sets the account signed in on this device. */
	public static void deviceAccount(String uid, String userName) {
		Weibo.uid = uid;
		Weibo.userName = userName;
	}

	/** The user cancels the next sign-in (for tests). */
	public static void cancelNextSignIn() {
		cancelNext = true;
	}

	/** What was posted, in order: "status <text>" and "follow <screen name>". */
	public static List<String> posted() {
		return posted;
	}

	/** Signs in the device account; the listener is called on the main looper. */
	public static void authorize(final WeiboAuthListener listener) {
		final boolean cancel = cancelNext;
		cancelNext = false;
		final Bundle values = new Bundle();
		values.putString("access_token", String.valueOf(random.nextLong() & Long.MAX_VALUE));
		values.putString("expires_in", EXPIRES_IN);
		values.putString("uid", uid);
		values.putString("userName", userName);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (cancel) {
					listener.onCancel();
				} else {
					listener.onComplete(values);
				}
			}
		});
	}

	public static void update(Oauth2AccessToken token, String status, RequestListener listener) {
		post(token, "status " + status, "{\"id\":" + posted.size() + ",\"text\":" + JSONObject.quote(status) + "}", listener);
	}

	public static void follow(Oauth2AccessToken token, String screenName, RequestListener listener) {
		post(token, "follow " + screenName, "{\"screen_name\":" + JSONObject.quote(screenName) + "}", listener);
	}

	/** Needs a valid token; the listener (may be null) is called on the main looper. */
	private static void post(Oauth2AccessToken token, String record, final String reply, final RequestListener listener) {
		final boolean valid = token != null && token.isSessionValid();
		if (valid) {
			posted.add(record);
		}
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (valid) {
					listener.onComplete(reply);
				} else {
					listener.onError(new WeiboException("invalid token"));
				}
			}
		});
	}
}
