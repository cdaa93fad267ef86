// Stand-in for the Sina Weibo SDK's sign-in callback. onComplete gets "access_token", "expires_in"
// (seconds, as digits), "uid" and "userName".
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
