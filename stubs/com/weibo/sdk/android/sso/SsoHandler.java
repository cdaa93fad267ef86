// Stand-in for the Sina Weibo SDK's single sign-on handler: no Weibo app on the device, so it signs
// in through Weibo.authorize, and the activity result it would read is ignored.
package com.weibo.sdk.android.sso;

import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

	public void authorize(WeiboAuthListener listener) {
		Weibo.authorize(listener);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) { }
}
