/*
 * Runs the login screen, which offers phone-and-password login and third-party login through QQ,
 * Sina Weibo and Renren. A local login sends a UL request through MessageSender, and its reply
 * comes back through onReceivedUl. A third-party login ends in an OutBinder that is stored with
 * AccessTokenKeeper and posted as HANDLE_OUT_BINDER; the handler then sends an OUR request, and
 * its reply comes back through onReceivedOur. Every reply is posted to myHandler, so the UI work
 * runs on the handler's thread. On success, the user info is saved, the menu shows the user name
 * and the app jumps to the nearby-stop page.
 */
package com.dalretia.pandabus.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretia.pandabus.MessageSender;
import com.dalretia.pandabus.helper.QQApiHelper;
import com.dalretia.pandabus.helper.RenrenApiHelper;
import com.dalretia.pandabus.helper.SinaApiHelper;
import com.dalretia.pandabus.protocol.client.ROUR_V1;
import com.dalretia.pandabus.protocol.client.RUL_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.protocol.vo.PersonInfo;
import com.dalretia.pandabus.ui.common.AccessTokenKeeper;
import com.dalretia.pandabus.ui.common.MyIRequestListener;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.common.Utils;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;
import com.dalretia.pandabus.ui.msg.OurListener;
import com.dalretia.pandabus.ui.msg.UIMessageHandler;
import com.dalretia.pandabus.ui.msg.UlListener;
import com.dalretia.pandabus.ui.vo.OutBinder;
import com.dalretia.pandabus.widget.LoadingView;
import com.dalretia.pandabus.widget.ToastView;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OurListener and UlListener so that the singleton UIMessageHandler can deliver OUR and
 * UL replies to this activity.
 */
public class LoginActivity extends BaseActivity implements OurListener, UlListener {
	private static final FFLog LOG = FFLog.getLogInstance(LoginActivity.class);

	private TextView login_btn_sina;
	private TextView login_btn_qq;
	private TextView login_btn_renren;
	private EditText local_login_tel;
	private EditText local_login_password;
	private Button local_register;
	private Button local_login_login;
	private TextView local_login_forget;
	private InputMethodManager imm;
	private MessageSender sender;

	/**
	 * These three message codes must stay distinct, compile-time constants, because myHandler uses
	 * them as switch case labels; dropping final would stop them compiling as cases.
	 */
	private final int HANDLE_OUR = 3;
	private final int HANDLE_OUT_BINDER = 2;
	private final int HANDLE_LOGIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login_activity);
		super.onCreate(savedInstanceState);
		super.addMenuButton(null,R.id.login_layout);
		
		UIMessageHandler handler = UIMessageHandler.getInstance();
		// This activity is registered as the receiver for both reply types, so later replies call
		// onReceivedOur and onReceivedUl on this instance.
		handler.registerOurReceiver(LoginActivity.this);
		handler.registerUlReceiver(LoginActivity.this);
		
		sender = MessageSender.getInstance(this);

		//友盟统计sdk
		MobclickAgent.onEvent(this, "Login");
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 友盟统计sdk开始
		MobclickAgent.onResume(this);

		// Each SDK helper is initialised again with this activity every time the screen resumes,
		// before any login button can be pressed.
		SinaApiHelper.init(this);
		QQApiHelper.init(this);
		RenrenApiHelper.init(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);

	}


	// 响应按钮事件
	@Override
	public void onClick(View view) {
		Session.isNeedCloseSocket=false;
		int vid = view.getId();
		// "login" is the fallback event name, and most branches overwrite it. The forgot-password
		// branch leaves it unchanged, so that click reports its own event and also "login" at the
		// end.
		String eventId = "login";
		// Register and forgot-password share this one intent to LocalRegisterActivity;
		// forgot-password tells them apart only by adding the "reset" extra.
		Intent intent = new Intent(this, LocalRegisterActivity.class);
		switch (vid) {
			// 点击新用户注册
			case R.id.local_register:
				eventId = "register click";
				startActivity(intent);
				break;

			//点击用户登录
			case R.id.local_login_login:
				eventId = "login click";
				String str_tel = local_login_tel.getText().toString();
				String str_psw = local_login_password.getText().toString();
				// Empty fields are checked before the eleven-digit phone check, so an empty phone
				// number shows the empty-field message, not the number-format message.
				if ("".equals(str_tel) || "".equals(str_psw)) {
					ToastView.showErrorToast(this,getResources().getString(R.string.login_pandabus_empty_alter));
				} else {
					if (!Utils.isElevenTelNumber(str_tel)) {
						ToastView.showErrorToast(this,getResources().getString(R.string.num_alter));
					} else {
						// The keyboard is hidden and the loading view shown only when a request
						// will actually be sent; HANDLE_LOGIN hides the loading view again when
						// the reply arrives.
						imm.hideSoftInputFromWindow(local_login_login.getApplicationWindowToken(), 0);
						LoadingView.showLoading(false,LoginActivity.this,null);
						sendUL(str_tel, str_psw);
					}
				}
				break;

			//点击忘记密码
			case R.id.local_login_forget:
				MobclickAgent.onEvent(this, "forgot password click");
				intent.putExtra("reset", true);
				startActivity(intent);
				break;

			case R.id.login_btn_qq:
				eventId = "qq login click";
				QQApiHelper.login(this, new BaseUiListener());
				break;

			case R.id.login_btn_sina:
				eventId = "sina weibo login click";

				SinaApiHelper.login(new AuthDialogListener());

				break;

			case R.id.login_btn_renren:
				eventId = "renren login click";
				RenrenApiHelper.login(this, renrenLoginListener);
				break;
			default:
				break;
		}
		MobclickAgent.onEvent(this, eventId);
	}

	@Override
	protected void initialVariable() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	/**
	 * Sends the UL request with the current city code, two empty strings, then the account and
	 * password. Unlike sendOUR, it does not check the city code for null.
	 */
	void sendUL(String account,String password){
		sender.sendUL(Session.currentCity.getCityCode(),
				"",
				"",
				account,
				password);
	}
	@Override
	protected void findViews() {
		login_btn_sina = (TextView) findViewById(R.id.login_btn_sina);
		login_btn_qq = (TextView) findViewById(R.id.login_btn_qq);
		login_btn_renren = (TextView) findViewById(R.id.login_btn_renren);
		local_login_tel = (EditText) findViewById(R.id.local_login_tel);
		local_login_tel.setFocusable(true);
		local_login_tel.setFocusableInTouchMode(true);
		local_login_tel.requestFocus();
		local_login_password = (EditText) findViewById(R.id.local_login_password);
		local_register = (Button) findViewById(R.id.local_register);
		local_login_login = (Button) findViewById(R.id.local_login_login);
		local_login_forget = (TextView) findViewById(R.id.local_login_forget);
		local_login_forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );//下划线
	}

	@Override
	protected void setClickListener() {
		login_btn_sina.setOnClickListener(this);
		login_btn_qq.setOnClickListener(this);
		login_btn_renren.setOnClickListener(this);
		local_register.setOnClickListener(this);
		local_login_login.setOnClickListener(this);
		local_login_forget.setOnClickListener(this);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// sso 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (SinaApiHelper.mSsoHandler != null) {
			SinaApiHelper.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
		if (QQApiHelper.mTencent != null) {
			QQApiHelper.mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The nickname comes back asynchronously. The token is read from mTencent, which doComplete
	 * has already set, so this must run after setAccessToken. Long.valueOf throws on an empty or
	 * non-numeric expiresIn; for example, "7776000" gives the current millis plus 7776000.
	 */
	void getQQUserInfo(final String userId,final String expiresIn){
		QQApiHelper.getUserInfo(this,new MyIRequestListener.RequestListener() {

			@Override
			public void onSuccess(JSONObject response) {

				long expiresInDate = Long.valueOf(expiresIn) + System.currentTimeMillis();
				String userName = response.optString("nickname");
				OutBinder qqBinder = new OutBinder(AccessTokenKeeper.ACCOUNT_TYPE.QQ, userId, userName, expiresInDate,QQApiHelper.mTencent.getAccessToken());

				AccessTokenKeeper.keepOutBinder(LoginActivity.this, qqBinder);
				Message message = new Message();
				message.what = LoginActivity.this.HANDLE_OUT_BINDER;
				message.obj = qqBinder;
				myHandler.sendMessage(message);

			}

			@Override
			public void onFailure(String error) {
				LOG.debug("REQUEST ERROR");
			}
		});

	}
	/**
	 * The account sent is the binder's type value joined to its user id as text: if the type value
	 * were 2 and the id "123", the account would be "2123". When the city code is null, nothing is
	 * sent and no OUR reply follows.
	 */
	void sendOUR(OutBinder outBinder){
		String cityCode = Session.currentCity.getCityCode();
		if(cityCode!=null){
			sender.sendOUR(cityCode,
					"",
					"",
					outBinder.getType().value()+outBinder.getUserId(),
					outBinder.getUserName(),
					"",
					"");
		}	
	}
	/**
	 * Renren login: once login succeeds, the user info is fetched and a binder is built from the
	 * client's uid and token. The token's expiresIn is stored as given, not added to the current
	 * time as in the QQ path. Failure and cancel do nothing, and a RennException is only printed.
	 */
	RennClient.LoginListener renrenLoginListener = new RennClient.LoginListener() {

		@Override
		public void onLoginSuccess() {
			try {
				RenrenApiHelper.getUserInfo(new RennExecutor.CallBack() {

					@Override
					public void onSuccess(RennResponse response) {
						try {
							// Sharing runs before the name is parsed, so it still happens even if
							// parsing "name" then throws a JSONException and no binder is posted.
							RenrenApiHelper.sharePandabus(LoginActivity.this, null);
							String userName = response.getResponseObject().getString("name");
							String userId = String.valueOf(RenrenApiHelper.renren.getUid());
							String token = RenrenApiHelper.renren.getAccessToken().accessToken;
							long expires_in = RenrenApiHelper.renren.getAccessToken().expiresIn;

							OutBinder renrenBinder = new OutBinder(AccessTokenKeeper.ACCOUNT_TYPE.RENREN, userId, userName, expires_in, token);
							AccessTokenKeeper.keepOutBinder(LoginActivity.this, renrenBinder);
							Message message = new Message();
							message.what = LoginActivity.this.HANDLE_OUT_BINDER;
							message.obj = renrenBinder;
							myHandler.sendMessage(message);

						} catch (JSONException e) {

							LOG.error(e.getMessage(), e);

						}
					}

					@Override
					public void onFailed(String errorCode, String errorMessage) {
					}
				});
			} catch (RennException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoginCanceled() {
		}
	};

	/**
	 * Sina Weibo login: the bundle from the auth dialog gives the token, expiry, uid and name. A
	 * binder is built only when the new Oauth2AccessToken reports a valid session. A missing
	 * userName falls back to the sina_user string.
	 */
	public class AuthDialogListener implements WeiboAuthListener {
		 @Override
	        public void onComplete(Bundle values) {
	        	String expires_in = values.getString("expires_in");
	        	String userName = (values.getString("userName") == null) ? getString(R.string.sina_user) : values.getString("userName");
	        	String userId = values.getString("uid");
	        	String accessToken = values.getString("access_token");

	        	SinaApiHelper.accessToken = new Oauth2AccessToken(accessToken, expires_in);
	        	if (SinaApiHelper.accessToken.isSessionValid()) {
	        		OutBinder sinaWeiboBinder = new OutBinder(AccessTokenKeeper.ACCOUNT_TYPE.SINA_WEIBO, userId, userName, SinaApiHelper.accessToken.getExpiresTime(), SinaApiHelper.accessToken.getToken());
					AccessTokenKeeper.keepOutBinder(LoginActivity.this, sinaWeiboBinder);

					// The binder is stored and posted before sharing and following, so the OUR
					// request is queued no matter what those two calls do.
					Message message = new Message();
					message.what = LoginActivity.this.HANDLE_OUT_BINDER;
					message.obj = sinaWeiboBinder;
					myHandler.sendMessage(message);

	        		SinaApiHelper.sharePandabus(LoginActivity.this);
					SinaApiHelper.focusPandabus(LoginActivity.this);
                    // The menu already shows the Weibo name here, before the server's OUR reply,
                    // and that reply updates it again.
                    MenuActivity.updateLoginInfo(userName);
	            }

	        }

	        @Override
	        public void onError(WeiboDialogError e) {
				Toast.makeText(getApplicationContext(),
	                    "Auth error", Toast.LENGTH_LONG).show();
	        }

	        @Override
	        public void onCancel() {
				Toast.makeText(getApplicationContext(),
	                    "Auth cancel", Toast.LENGTH_LONG).show();
	        }

	        @Override
	        public void onWeiboException(WeiboException e) {
				Toast.makeText(getApplicationContext(),
	                    "Auth exception", Toast.LENGTH_LONG).show();
	        }
	    }
	/**
	 * QQ login: a completed login whose msg reads "sucess" or "success" stores the token and
	 * openid on mTencent, fires share and follow requests, then fetches the nickname. The openid
	 * becomes the binder's user id.
	 */
	public class BaseUiListener implements IUiListener{
	
		@Override
		public void onComplete(JSONObject jsonObject) {
			doComplete(jsonObject);
		}
		protected void doComplete(JSONObject values) {
			  // A missing msg defaults to "error", so a reply without it is ignored like any other
			  // failure.
			  String msg = values.optString("msg", "error");
			  if("sucess".equals(msg) || "success".equals(msg)){
	        		
				  String accessToken = values.optString("access_token");
				  String openId  = values.optString("openid");
				  String expiresIn  = values.optString("expires_in");
				  // The token and openid must be set on mTencent here, because getQQUserInfo and
				  // the binder it builds read the token back from mTencent.
				  QQApiHelper.mTencent.setAccessToken(accessToken, ""+expiresIn);
				  QQApiHelper.mTencent.setOpenId(openId);

				  QQApiHelper.sharePandabus(LoginActivity.this,new MyIRequestListener.RequestListener() {
					  @Override
					  public void onSuccess(JSONObject jsonObject) {

					  }

					  @Override
					  public void onFailure(String s) {

					  }
				  });

					QQApiHelper.focusPandabus(LoginActivity.this,new MyIRequestListener.RequestListener() {
					  @Override
					  public void onSuccess(JSONObject jsonObject) {
						  LOG.debug(jsonObject.toString());
					  }

					  @Override
					  public void onFailure(String s) {
						  LOG.debug("Focus qq error");
					  }
				  });

				  getQQUserInfo(openId,expiresIn);
			  }
		}
		@Override
		public void onError(UiError e) {
			LOG.debug("code:" + e.errorCode + ", msg:"
					+ e.errorMessage + ", detail:" + e.errorDetail);
		}
		@Override
		public void onCancel() {
			LOG.debug("onCancel");
		}
        
    }
	@Override
	public void onReceivedOur(Protocols protocol, ROUR_V1 our) {
		// A null reply posts a null person, and the handler shows that as a connection timeout.
		Message message = new Message();
		message.what = LoginActivity.this.HANDLE_OUR;
		message.obj  = (our!=null)?our.getPerson():null;
		myHandler.sendMessage(message);
	}
	@Override
	public void onReceivedUl(Protocols protocol, RUL_V1 ul) {
		// A null reply posts a null person, and HANDLE_LOGIN shows that as a login timeout.
		Message message = new Message();
		message.what = LoginActivity.this.HANDLE_LOGIN;
		message.obj  = (ul!=null)?ul.getPerson():null;
		myHandler.sendMessage(message);
	}
	/**
	 * Handles all three message codes. HANDLE_LOGIN and HANDLE_OUR hide the loading view first,
	 * then act on the person's result string. Result strings not listed here only hide the loading
	 * view and show no message.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLE_LOGIN:
					LoadingView.hideLoading();
					PersonInfo person = (PersonInfo) msg.obj;
					if (person == null) {
                        ToastView.showErrorToast(LoginActivity.this, getResources().getString(R.string.login_timeout));
                        break;
					}
					String result = person.getResult();
					if ("SUCCEED".equals(result)) {
                        ToastView.showSuccessToast(LoginActivity.this,getString(R.string.welcome_back) + person.getUserName());

                        // The user info is saved before the menu update and page jump, so the next
                        // page can already read the logged-in user.
                        AccessTokenKeeper.keepUserInfo(LoginActivity.this,person);
                        MenuActivity.updateLoginInfo(person.getUserName());
                        MenuActivity.jumpToPage(ActivitysEnum.NEARBY_STOP);

					} else if ("INVALID_USERNAME_OR_PASSWORD".equals(result)) {
                        ToastView.showErrorToast(LoginActivity.this, getResources().getString(R.string.invalidate_u_p));
					} else if("USER_NOT_EXIST".equals(result)){
                        ToastView.showErrorToast(LoginActivity.this,getResources().getString(R.string.user_not_exist));
					}

					break;
				case HANDLE_OUT_BINDER:
					OutBinder binder = (OutBinder) msg.obj;
					if (binder != null) {
						// The loading view is shown again for the OUR round trip, and HANDLE_OUR
						// hides it when the reply comes.
						LoadingView.showLoading(false,LoginActivity.this,null);
						sendOUR(binder);
					}
					break;
				case HANDLE_OUR:
					LoadingView.hideLoading();
					PersonInfo our = (PersonInfo) msg.obj;
					if (our == null) {
                        ToastView.showErrorToast(LoginActivity.this,getString(R.string.connect_timeout));
						break;
					}
					String ourResult = our.getResult();
					// A new user and a returning user are treated the same: both are saved and
					// taken to the nearby-stop page.
					if ("SUCCEED".equals(ourResult) || "NEW_USER".equals(ourResult)) {
                        AccessTokenKeeper.keepUserInfo(LoginActivity.this,our);
                        ToastView.showSuccessToast(LoginActivity.this,getString(R.string.welcome_back) + our.getUserName());

                        MenuActivity.updateLoginInfo(our.getUserName());
                        MenuActivity.jumpToPage(ActivitysEnum.NEARBY_STOP);

					} else if ("FAILED".equals(ourResult)) {
						// On FAILED, everything AccessTokenKeeper holds is cleared, including the
						// binder stored just before the OUR request.
						AccessTokenKeeper.clear(LoginActivity.this);
                        ToastView.showErrorToast(LoginActivity.this,getString(R.string.register_failure));
					}
					break;
				default:
					break;
			}
		}
	};

 
}
