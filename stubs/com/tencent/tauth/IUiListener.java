// Stand-in for the Tencent QQ SDK's sign-in callback. onComplete gets {"msg":"success", "access_token",
// "openid", "expires_in" (seconds, as digits)}.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
