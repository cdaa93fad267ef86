// Stand-in for the Renren SDK's request executor: answers the signed-in user's profile and records
// shares. Requests need a logged-in client; callbacks come on the main looper.
package com.renn.rennsdk;

import android.os.Handler;
import android.os.Looper;

import com.renn.rennsdk.exception.RennException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RennExecutor {

	public interface CallBack {
		void onSuccess(RennResponse response);

		void onFailed(String errorCode, String errorMessage);
	}

	private final RennClient client;

	RennExecutor(RennClient client) {
		this.client = client;
	}

	/** Replies {"id": uid, "name": user name}. */
	public void getLoginUser(CallBack callBack) throws RennException {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("id", loggedInUid());
		user.put("name", RennClient.deviceName);
		reply(user, callBack);
	}

	/** Replies {"id": share number}; callBack may be null. */
	public void share(String comment, String url, CallBack callBack) throws RennException {
		loggedInUid();
		RennClient.posted.add("share " + comment + " " + url);
		Map<String, Object> share = new HashMap<String, Object>();
		share.put("id", RennClient.posted.size());
		reply(share, callBack);
	}

	private Long loggedInUid() throws RennException {
		Long uid = client.getUid();
		if (uid == null) {
			throw new RennException("not logged in");
		}
		return uid;
	}

	private static void reply(Map<String, Object> values, final CallBack callBack) {
		final RennResponse response = new RennResponse(new JSONObject(values));
		if (callBack != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callBack.onSuccess(response);
				}
			});
		}
	}
}
