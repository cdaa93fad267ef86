// Stand-in for the iFlytek speech SDK's user sign-in: there is no speech service to refuse it, so
// login always ends with onEnd(null) on the main looper.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUser {

	private static final SpeechUser user = new SpeechUser();

	public static SpeechUser getUser() {
		return user;
	}

	/**
	 * Only the listener is read; the iFlytek SDK uses the params to sign in.
	 */
	public void login(Context context, String userName, String password, String params, final SpeechListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onEnd(null);
			}
		});
	}

	public void logout() { }
}
