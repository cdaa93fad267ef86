/*
 * Keeps a single static RennClient, created by init, and sends sign-in, sign-out, the signed-in
 * user lookup and a fixed share through it. The listener form of login runs a user lookup after a
 * successful sign-in. It turns a cancel, a failed lookup or a thrown RennException into one null
 * result, so the caller only has to test for null. sharePandabus swallows RennException, so a
 * share that throws reports nothing to the caller.
 */
package com.dalretia.pandabus.helper;

import android.app.Activity;
import android.content.Context;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.FeedBackListener;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;

import org.json.JSONObject;

/**
 * Wraps the one RennClient. init must run first, or every other method throws a
 * NullPointerException.
 */
public class RenrenApiHelper {
  /**
   * Link sent with every share, next to the share_pandabus_message text.
   */
  private static final String SHARE_URL = "http://www.busapp.example";

  /**
   * Null until init runs; every method here reads it without a check.
   */
  public static RennClient renren;

  public static void init(Context context) {
    renren = RennClient.getInstance(context);
  }

  public static void login(Activity activity, RennClient.LoginListener listener) {
    renren.login(activity, listener);
  }

  /**
   * listener gets the signed-in user ({"id", "name"}), or null on cancel or a failed request.
   */
  public static void login(Activity activity, final FeedBackListener<JSONObject> listener) {
    renren.login(activity, new RennClient.LoginListener() {
      @Override
      public void onLoginSuccess() {
        try {
          // Issued only from the success callback, so the lookup always follows a completed
          // sign-in.
          getUserInfo(new RennExecutor.CallBack() {
            @Override
            public void onSuccess(RennResponse response) {
              listener.invoke(response.getResponseObject());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
              listener.invoke(null);
            }
          });
        } catch (RennException e) {
          // A lookup that throws before any callback still reaches the listener, as null.
          listener.invoke(null);
        }
      }

      @Override
      public void onLoginCanceled() {
        listener.invoke(null);
      }
    });
  }

  public static void logout() {
    renren.logout();
  }

  public static void getUserInfo(RennExecutor.CallBack callBack) throws RennException {
    renren.getExecutor().getLoginUser(callBack);
  }

  /**
   * callBack may be null. Without a logged-in user the share is dropped.
   */
  public static void sharePandabus(Activity activity, RennExecutor.CallBack callBack) {
    try {
      // The message comes from the activity's resources, so it follows the device locale.
      renren.getExecutor().share(activity.getString(R.string.share_pandabus_message), SHARE_URL, callBack);
    } catch (RennException e) {
    }
  }
}
