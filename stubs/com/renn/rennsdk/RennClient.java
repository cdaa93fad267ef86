// Stand-in for the Renren SDK client: signs in the account set for this device; the session lasts
// until logout. No network; the login listener is called on the main looper.
package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class RennClient {

	public interface LoginListener {
		void onLoginSuccess();

		void onLoginCanceled();
	}

	/** Token lifetime in seconds. */
	private static final long EXPIRES_IN = 2592000L;

	private static RennClient instance;
	private static volatile long deviceUid = 3000001L;
	static volatile String deviceName = "renren_user";
	private static volatile boolean cancelNext;
	static final List<String> posted = Collections.synchronizedList(new ArrayList<String>());
	private static final Random random = new Random();

	private volatile Long uid;
	private volatile AccessToken accessToken;
	private final RennExecutor executor = new RennExecutor(this);

	public static synchronized RennClient getInstance(Context context) {
		if (instance == null) {
			instance = new RennClient();
		}
		return instance;
	}

	/** Sets the account signed in on this device. */
	public static void deviceAccount(long uid, String name) {
		deviceUid = uid;
		deviceName = name;
	}

	/** The user cancels the next login (for tests). */
	public static void cancelNextLogin() {
		cancelNext = true;
	}

	/** Shares, in order: "share <comment> <url>". */
	public static List<String> posted() {
		return posted;
	}

	public void login(Activity activity, final LoginListener listener) {
		final boolean cancel = cancelNext;
		cancelNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (cancel) {
					listener.onLoginCanceled();
					return;
				}
				uid = deviceUid;
				accessToken = new AccessToken(String.valueOf(random.nextLong() & Long.MAX_VALUE), EXPIRES_IN);
				listener.onLoginSuccess();
			}
		});
	}

	public void logout() {
		uid = null;
		accessToken = null;
	}

	public boolean isLogin() {
		return accessToken != null;
	}

	/** Null until logged in. */
	public Long getUid() {
		return uid;
	}

	/** Null until logged in. */
	public AccessToken getAccessToken() {
		return accessToken;
	}

	public RennExecutor getExecutor() {
		return executor;
	}
}
