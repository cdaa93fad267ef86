/*
 * Wraps the QQ SDK's Tencent client for login, user-info lookup, sharing and following. init must
 * run first, since every other method uses the static mTencent it creates. The FeedBackListener
 * login chains two steps: a successful login response has its token and open id stored on
 * mTencent. It then fetches the simple user info and reports an OutBinder built from both. Sharing
 * checks ready() first, while following does not.
 */
package com.dalretia.pandabus.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dalretia.pandabus.ui.LoginActivity;
import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.AccessTokenKeeper;
import com.dalretia.pandabus.ui.common.FeedBackListener;
import com.dalretia.pandabus.ui.common.MyIRequestListener;
import com.dalretia.pandabus.ui.exception.TokenInValidException;
import com.dalretia.pandabus.ui.vo.OutBinder;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQApiHelper {
  private static final String APP_ID = "YOUR_QQ_APP_ID";
  /**
   * Comma-separated permission list requested by both login overloads.
   */
  private static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends," +
            "add_share,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo"; 

  public static Tencent mTencent;

  public static void init(Context context) {
    mTencent = Tencent.createInstance(APP_ID, context);
  }

  /**
   * Hands the caller's listener straight to the SDK; this method itself stores no token or open
   * id.
   */
  public static void login(Activity activity, LoginActivity.BaseUiListener iUiListener) {
    mTencent.login(activity, SCOPE, iUiListener);
  }

  public static void logout(Context context) {
    mTencent.logout(context);
  }

  public static void getUserInfo(Activity activity, MyIRequestListener.RequestListener listener) {
    mTencent.requestAsync("user/get_simple_userinfo", null,
        "GET", new MyIRequestListener(activity,
            "get_simple_userinfo", false, listener), null);
  }

  /**
   * The listener gets null on an SDK error, on cancel, on a response whose msg is neither "sucess"
   * nor "success", or on a failed user-info request. It gets a filled OutBinder only when every
   * step succeeds.
   */
  public static void login(final Activity activity, final FeedBackListener<OutBinder> listener) {
    mTencent.login(activity, SCOPE, new IUiListener() {
      @Override
      public void onError(UiError arg0) {
        listener.invoke(null);
      }

      @Override
      public void onComplete(JSONObject response) {
        doComplete(response);
      }

      @Override
      public void onCancel() {
        listener.invoke(null);
      }

      void doComplete(JSONObject values) {
        // A missing msg defaults to "error" and so counts as a failure.
        if(!"sucess".equals(values.optString("msg", "error")) && !"success".equals(values.optString("msg", "error"))){
          listener.invoke(null);
          return;
        }
        
        final String accessToken = values.optString("access_token");
        final String userId = values.optString("openid");
        final String expiresIn = values.optString("expires_in");
        
        // The session is set before the user-info request below, so that request runs under this
        // login.
        mTencent.setAccessToken(accessToken, expiresIn + "");
        mTencent.setOpenId(userId);
        
        mTencent.requestAsync("user/get_simple_userinfo", null,
              "GET", new MyIRequestListener(activity,
                  "get_simple_userinfo", false, new MyIRequestListener.RequestListener() {

                @Override
                public void onSuccess(JSONObject response) {
                  // When expires_in is absent, optString returns an empty string and Long.valueOf
                  // throws NumberFormatException.
                  long expiresInDate = Long.valueOf(expiresIn) + System.currentTimeMillis();
                  String userName = response.optString("nickname");
                  OutBinder outbinder = new OutBinder(AccessTokenKeeper.ACCOUNT_TYPE.QQ,
                      userId, userName, expiresInDate, mTencent.getAccessToken());
                  listener.invoke(outbinder);
                }

                @Override
                public void onFailure(String arg0) {
                  listener.invoke(null);
                }

              }), null);
      }
    });
  }

  /**
   * Throws TokenInValidException unless ready() holds. Otherwise it posts params to
   * share/add_share.
   */
  public static void addShare(Activity activity, Bundle params, MyIRequestListener.RequestListener listener) throws TokenInValidException {
    if (!ready()) {
      throw new TokenInValidException("Token InValid Exception");
    }
    mTencent.requestAsync("share/add_share", params,
        "POST", new MyIRequestListener(activity,
            "add_share", true, listener), null);
  }

  /**
   * Builds a fixed share with the app's name, link, logo and summary. If the session isn't ready,
   * the exception from addShare is swallowed and listener is never called.
   */
  public static void sharePandabus(Activity activity, MyIRequestListener.RequestListener listener){
    Bundle params = new Bundle();
    params.putString("title", activity.getString(R.string.app_name));
    params.putString("url", "http://www.busapp.example");
    params.putString("comment", "智慧都市生活，熊猫公交相伴");
    params.putString("summary", activity.getString(R.string.share_pandabus_message));
    params.putString("images", "http://www.busapp.example/logos/logo_128x128.png");
    params.putString("type", "4");

    try {
      QQApiHelper.addShare(activity, params, listener);
    } catch (TokenInValidException e1) {
    }
  }

  /**
   * Unlike addShare, this skips the ready() check and posts the follow request even without a
   * valid session.
   */
  public static void focusPandabus(Activity activity, MyIRequestListener.RequestListener listener){
    Bundle params = new Bundle();
    params.putString("format", "json");
    params.putString("name", "example_bus_account");

    mTencent.requestAsync("relation/add_idol", params, "POST",
        new MyIRequestListener(activity, "add_idol",
            true, listener), null);
  }

  /**
   * Requires both a valid session and a non-null open id.
   */
  private static boolean ready() {
    return mTencent.isSessionValid() && mTencent.getOpenId() != null;
  }
}
