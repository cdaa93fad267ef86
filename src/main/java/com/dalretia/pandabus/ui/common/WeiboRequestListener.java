/*
 * Shows the outcome of a Weibo request to the user as a toast; when silence is set it only logs. A
 * text response is parsed as JSON and treated as a failure when it has an "error_code" field. I/O
 * errors and SDK errors also count as failures.
 */
package com.dalretia.pandabus.ui.common;

import android.app.Activity;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.widget.ToastView;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeiboRequestListener implements RequestListener {

	private Activity act;
	/**
	 * When true, no toast is shown for any outcome; errors are still logged.
	 */
	private boolean silence;

	private Logger log = LoggerFactory.getLogger(WeiboRequestListener.class);

	public WeiboRequestListener(Activity act, boolean silence) {
		this.act = act;
		this.silence = silence;
	}

	@Override
	public void onComplete(String response) {

		try {
			if (!silence) {
				JSONObject json = new JSONObject(response);
				if (json.has("error_code")) {
					ToastView.showDefaultToast(act,
							act.getString(R.string.send_failure));
				} else {
					// The success toast is posted to the UI thread with runOnUiThread.
					act.runOnUiThread(new Runnable() {
						public void run() {
							ToastView.showDefaultToast(act,
									act.getString(R.string.send_success));
						}
					});
				}
			}
		} catch (JSONException e) {
			// A response that is not valid JSON is only logged, and no toast is shown.
			log.error(e.getLocalizedMessage());
		}

	}

	/**
	 * Binary responses are ignored.
	 */
	@Override
	public void onComplete4binary(ByteArrayOutputStream responseOS) {

	}

	@Override
	public void onIOException(IOException e) {
		log.debug(e.getLocalizedMessage());
		if (!silence) {
			ToastView
					.showDefaultToast(act, act.getString(R.string.send_failure));
		}
	}

	@Override
	public void onError(WeiboException e) {
		log.debug(e.getLocalizedMessage());
		if (!silence) {
			ToastView
					.showDefaultToast(act, act.getString(R.string.send_failure));
		}
	}

}
