/*
 * Holds the Weibo sign-in state in statics shared by every caller. init restores accessToken from
 * AccessTokenKeeper, login through SSO replaces it, logout sets it to null, and the share and
 * follow calls read it. The listener form of login folds the four SDK callbacks into one map keyed
 * "bundle" or "accident", or null on cancel. init must run before login, because mSsoHandler and
 * appContext are null until then.
 */
package com.dalretia.pandabus.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.AccessTokenKeeper;
import com.dalretia.pandabus.ui.common.FeedBackListener;
import com.dalretia.pandabus.ui.common.WeiboRequestListener;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps the Sina Weibo SDK. init must run first: it makes the SSO handler and restores the stored
 * token. Shares and follows need a valid accessToken and report nothing (silent listener).
 */
public class SinaApiHelper {
  /**
   * Account that focusPandabus passes to Weibo.follow.
   */
  private static final String OFFICIAL_ACCOUNT = "example_bus_account";

  public static Oauth2AccessToken accessToken;
  public static SsoHandler mSsoHandler;
  /**
   * Set only by init; accident reads the login_failure text from it.
   */
  private static Context appContext;

  public static void init(Context context) {
    appContext = context.getApplicationContext();
    mSsoHandler = new SsoHandler();
    // Restores the token saved for the Sina account type, so the shares can run without a new
    // login after restart.
    accessToken = AccessTokenKeeper.readAccessToken(context, AccessTokenKeeper.ACCOUNT_TYPE.SINA_WEIBO);
  }

  public static void login(WeiboAuthListener listener) {
    mSsoHandler.authorize(listener);
  }

  /**
   * listener gets {"bundle": the sign-in values} once accessToken is set, {"accident": a Bundle
   * whose "accident" is an error text} on failure, or null on cancel.
   */
  public static void login(final FeedBackListener<Map<String, Bundle>> listener) {
    mSsoHandler.authorize(new WeiboAuthListener() {
      @Override
      public void onComplete(Bundle values) {
        // The token is assigned before it is checked, so an invalid one stays in accessToken even
        // though the listener gets "accident".
        accessToken = new Oauth2AccessToken(values.getString("access_token"), values.getString("expires_in"));
        if (!accessToken.isSessionValid()) {
          accident();
          return;
        }
        Map<String, Bundle> result = new HashMap<String, Bundle>();
        result.put("bundle", values);
        // The raw sign-in Bundle is passed through as is, so the caller can read keys beyond the
        // token and expiry.
        listener.invoke(result);
      }

      @Override
      public void onError(WeiboDialogError e) {
        accident();
      }

      @Override
      public void onCancel() {
        listener.invoke(null);
      }

      @Override
      public void onWeiboException(WeiboException e) {
        accident();
      }

      // Builds the failure map shared by an invalid token, a dialog error and an SDK exception.
      void accident() {
        Bundle accident = new Bundle();
        accident.putString("accident", appContext.getString(R.string.login_failure));
        Map<String, Bundle> result = new HashMap<String, Bundle>();
        result.put("accident", accident);
        listener.invoke(result);
      }
    });
  }

  /**
   * Drops the token; the listener is called at once (its value says nothing).
   */
  public static void logout(Context context, FeedBackListener<String> listener) {
    // Only the in-memory token is dropped; context is not used here.
    accessToken = null;
    listener.invoke("logout");
  }

  public static void sharePandabus(Activity activity) {
    // Sends whatever accessToken holds at call time, null after logout included.
    Weibo.update(accessToken, activity.getString(R.string.share_pandabus_message),
        new WeiboRequestListener(activity, true));
  }

  public static void focusPandabus(Activity activity) {
    Weibo.follow(accessToken, OFFICIAL_ACCOUNT, new WeiboRequestListener(activity, true));
  }
}
