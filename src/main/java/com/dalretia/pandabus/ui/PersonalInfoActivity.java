/*
 * Shows the signed-in user's profile and lets them log out, open the name or password editor, and
 * bind or unbind QQ, Sina Weibo and Renren accounts. Clicks arrive in onClick. Third-party login
 * callbacks and the logout reply from onReceivedUlo do not touch views directly; they post a
 * Message to myHandler, which shows toasts, switches button icons or leaves for the login page.
 * onResume re-reads the stored PersonInfo and uses the userId prefix to choose which rows are
 * shown and which provider button is marked as the login method.
 */
package com.dalretia.pandabus.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretia.pandabus.MessageSender;
import com.dalretia.pandabus.helper.QQApiHelper;
import com.dalretia.pandabus.helper.RenrenApiHelper;
import com.dalretia.pandabus.helper.SinaApiHelper;
import com.dalretia.pandabus.protocol.client.RULO_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;
import com.dalretia.pandabus.protocol.vo.PersonInfo;
import com.dalretia.pandabus.ui.common.AccessTokenKeeper;
import com.dalretia.pandabus.ui.common.FeedBackListener;
import com.dalretia.pandabus.ui.common.MyIRequestListener;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;
import com.dalretia.pandabus.ui.msg.UIMessageHandler;
import com.dalretia.pandabus.ui.msg.UloListener;
import com.dalretia.pandabus.ui.vo.OutBinder;
import com.dalretia.pandabus.widget.ToastView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity implements
		UloListener {
	/**
	 * The bind buttons show state through their top compound drawable and text colour: grey means
	 * unbound, white with a logon icon means bound.
	 */
	private TextView local_logout, bind_btn_sina, bind_btn_qq, bind_btn_renren,
			person_info_by, person_info_fullname, person_info_tel;

	private RelativeLayout rl_person_info_tel, rl_person_info_change_password,
			rl_person_info_change_name;
	private Resources resources;
	/**
	 * Icons for unbound providers; their bounds are set in initialVariable.
	 */
	private Drawable d_sina, d_renren, d_qq;
	/**
	 * Icons for bound providers or the current login provider.
	 */
	private Drawable d_logon_sina, d_logon_renren, d_logon_qq;
	private MessageSender sender;
	/**
	 * Values for Message.what, handled by myHandler; 0 matches none of them, so a message left at
	 * 0 is ignored.
	 */
	private final int HANDLE_LOGOUT = 1;
	private final int HANDLE_LOGIN_ACCIDENT = 2;
	private final int HANDLE_BIND_RESULT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so any view lookups made while the base
		// class runs find this layout's widgets.
		setContentView(R.layout.personal_info);
		super.onCreate(savedInstanceState);
		Session.addActivityInfoList(this);
		super.addMenuButton();

		UIMessageHandler handler = UIMessageHandler.getInstance();
		// Registers this activity for logout replies, which arrive through onReceivedUlo.
		handler.registerUloReceiver(this);
		sender = MessageSender.getInstance(this);
		MobclickAgent.onEvent(this, "User Center");
	}

	@Override
	public void onClick(View v) {

		// The intent is built for every click but is only started by the name and password
		// branches; the "update" extra tells the editor which field to change.
		Intent intent = new Intent(this, PersonalInfoModifyActivity.class);
		switch (v.getId()) {

		case R.id.local_logout:
			PersonInfo person = AccessTokenKeeper.readPersonInfo(this);
			// With an empty userId or access token there is nothing to log out, so only an error
			// toast is shown and no request is sent.
			if ("".equals(person.getUserId()) || "".equals(person.getAccessToken())) {
				ToastView.showErrorToast(this, resources.getString(R.string.logout_nouser));
				return;
			}
			MobclickAgent.onEvent(this, "logout click");
			// The result is not known here; it comes back asynchronously through onReceivedUlo and
			// then myHandler.
			sendULO(person.getUserId(),person.getAccessToken());
			break;

		case R.id.rl_person_info_change_name:
			MobclickAgent.onEvent(this, "change name click");
			intent.putExtra("update", "name");
			startActivity(intent);
			break;
		case R.id.rl_person_info_change_password:
			MobclickAgent.onEvent(this, "change password click");
			intent.putExtra("update", "password");
			startActivity(intent);
			break;

		case R.id.bind_btn_qq:
			OutBinder qqBinder = AccessTokenKeeper.readOutBinder(this,
					AccessTokenKeeper.ACCOUNT_TYPE.QQ);
			if (qqBinder != null) {// 已经绑定取消绑定
				// Unbinding is local and immediate: the SDK session is ended, the stored binder is
				// removed and the icon returns to grey without waiting for any reply.
				QQApiHelper.logout(this);
				AccessTokenKeeper.removeOutBinder(
						this,
						AccessTokenKeeper.ACCOUNT_TYPE.QQ);
				bind_btn_qq.setCompoundDrawables(null, d_qq, null, null);
				bind_btn_qq.setTextColor(resources.getColor(R.color.font_gray));

			} else {
				MobclickAgent.onEvent(this, "bind qq click");
				QQApiHelper.login(this,
						new FeedBackListener<OutBinder>() {
							@Override
							public void invoke(OutBinder feedBack) {
								Message msg = new Message();
								if (feedBack != null) {
									 // The share result is ignored; both listener methods are
									 // empty.
									 QQApiHelper.sharePandabus(PersonalInfoActivity.this,
												new MyIRequestListener.RequestListener() {
													@Override
													public void onSuccess(
															JSONObject jo) {						
													}
													@Override
													public void onFailure(
															String error) {
														
													}
												});
									// The binder is stored before the UI message is posted, so a
									// later click reads it and takes the unbind path.
									AccessTokenKeeper.keepOutBinder(
											PersonalInfoActivity.this, feedBack);
									msg.what = HANDLE_BIND_RESULT;
									msg.obj = AccessTokenKeeper.ACCOUNT_TYPE.QQ;
								} else {
									// A null login result is reported as the generic login failure
									// string.
									msg.what = HANDLE_LOGIN_ACCIDENT;
									msg.obj = getString(R.string.login_failure);
								}
								myHandler.sendMessage(msg);
							}
						});
			}
			break;
		case R.id.bind_btn_sina:
			OutBinder sinaBinder = AccessTokenKeeper.readOutBinder(this,
					AccessTokenKeeper.ACCOUNT_TYPE.SINA_WEIBO);
			if (sinaBinder != null) {// 已经绑定取消绑定
				SinaApiHelper.logout(this,
						new FeedBackListener<String>() {
							@Override
							public void invoke(String feedBack) {
								// For Sina the stored binder is removed only when the logout
								// callback runs, while the button below turns grey at once.
								AccessTokenKeeper
										.removeOutBinder(
												PersonalInfoActivity.this,
												AccessTokenKeeper.ACCOUNT_TYPE.SINA_WEIBO);
							}
						});
				bind_btn_sina.setCompoundDrawables(null, d_sina, null, null);
				bind_btn_sina.setTextColor(resources
						.getColor(R.color.font_gray));
			} else {
				MobclickAgent.onEvent(this, "bind sina weibo click");
				// The callback map holds an "accident" bundle on failure, otherwise a "bundle"
				// with user info; a null map posts no message, so the button stays as it was.
				SinaApiHelper.login(new FeedBackListener<Map<String, Bundle>>() {
					@Override
					public void invoke(
							Map<String, Bundle> feedBack) {
						if (feedBack != null) {
							Bundle accidentBundle = feedBack.get("accident");
							Message msg = new Message();
							if (accidentBundle == null) {
								SinaApiHelper.sharePandabus(PersonalInfoActivity.this);
								Bundle userInfoBundle = feedBack.get("bundle");
								// Falls back to a generic Sina user label when the user info has
								// no "userName".
								String userName = userInfoBundle
										.getString("userName") == null ? getString(R.string.sina_user)
										: userInfoBundle.getString("userName");
								// Token and expiry come from the SDK token kept in
								// SinaApiHelper.accessToken, not from the callback map.
								OutBinder binder = new OutBinder(
										AccessTokenKeeper.ACCOUNT_TYPE.SINA_WEIBO,
										userInfoBundle.getString("uid"),
										userName,
										SinaApiHelper.accessToken
										.getExpiresTime(),
										SinaApiHelper.accessToken.getToken());

								AccessTokenKeeper
										.keepOutBinder(
												PersonalInfoActivity.this,
												binder);
								msg.what = HANDLE_BIND_RESULT;
								msg.obj = AccessTokenKeeper.ACCOUNT_TYPE.SINA_WEIBO;
								

							} else {
								msg.what = HANDLE_LOGIN_ACCIDENT;
								// The failure text is the "accident" entry inside the accident
								// bundle; myHandler shows it with toString().
								msg.obj = accidentBundle.get("accident");
							}
							myHandler.sendMessage(msg);
						}
					}
				});
			}
			break;
		case R.id.bind_btn_renren:
			OutBinder renrenBinder = AccessTokenKeeper.readOutBinder(this,
					AccessTokenKeeper.ACCOUNT_TYPE.RENREN);
			if (renrenBinder != null) {// 已经绑定取消绑定
				RenrenApiHelper.logout();
				AccessTokenKeeper.removeOutBinder(this,
						AccessTokenKeeper.ACCOUNT_TYPE.RENREN);
				bind_btn_renren.setCompoundDrawables(null, d_renren, null, null);
				bind_btn_renren
						.setTextColor(resources.getColor(R.color.font_gray));
			} else {
				MobclickAgent.onEvent(this, "bind renren click");
				RenrenApiHelper.login(this,
						new FeedBackListener<JSONObject>() {
							@Override
							public void invoke(JSONObject feedBack) {
								Message msg = new Message();
								if (feedBack != null) {
									RenrenApiHelper.sharePandabus(PersonalInfoActivity.this, null);
									// If the profile JSON has no "name", the exception is caught
									// before msg.what is set, so the posted message keeps what 0
									// and myHandler ignores it: no binder is stored and no toast
									// appears.
									try {
										String userName = feedBack
												.getString("name");
										String userId = String
												.valueOf(RenrenApiHelper.renren
														.getUid());
										String accessToken = RenrenApiHelper.renren
										.getAccessToken().accessToken;
										// The token's expiresIn value is stored as the binder's
										// expiration value.
										long expirationDate = RenrenApiHelper.renren
										.getAccessToken().expiresIn;
										OutBinder binder = new OutBinder(
												AccessTokenKeeper.ACCOUNT_TYPE.RENREN,
												userId, userName, expirationDate, accessToken);

										AccessTokenKeeper
												.keepOutBinder(
														PersonalInfoActivity.this,
														binder);
										msg.what = HANDLE_BIND_RESULT;
										msg.obj = AccessTokenKeeper.ACCOUNT_TYPE.RENREN;
									} catch (JSONException e) {
										e.printStackTrace();
									}

								} else {
									msg.what = HANDLE_LOGIN_ACCIDENT;
									msg.obj = getString(R.string.login_failure);
								}
								myHandler.sendMessage(msg);
							}
						});
			}
			break;
		default:
			break;

		}

	}

	/**
	 * Created without a Looper, this Handler is bound to the thread that constructs the activity
	 * (the main thread), so every view update here runs there.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_LOGOUT:
				// A null result means no reply reached onReceivedUlo and a timeout toast is shown;
				// any non-null result, whatever its value, counts as a completed logout.
				String result = msg.obj == null ? null : msg.obj.toString();
				if(result == null){
					ToastView.showErrorToast(PersonalInfoActivity.this, 
							PersonalInfoActivity.this.resources.getString(R.string.logout_timeout));
				}else{
					// Stored login data is cleared before the menu is reset and the app jumps to
					// the login page.
					AccessTokenKeeper.clear(PersonalInfoActivity.this);
					MenuActivity.resetLoginInfo(PersonalInfoActivity.this);
					MenuActivity.jumpToPage(ActivitysEnum.LOGIN);
				}
				break;
			case HANDLE_LOGIN_ACCIDENT:
				// msg.obj must be non-null here; every sender of this code puts a string or the
				// accident value in it.
				String accident = msg.obj.toString();
				ToastView.showErrorToast(PersonalInfoActivity.this, accident);
				break;
			case HANDLE_BIND_RESULT:
				// obj carries the provider that was just bound; that provider's button gets its
				// logon icon and white text.
				AccessTokenKeeper.ACCOUNT_TYPE type = (AccessTokenKeeper.ACCOUNT_TYPE) msg.obj;
				if (AccessTokenKeeper.ACCOUNT_TYPE.SINA_WEIBO.equals(type)) {
					bind_btn_sina.setCompoundDrawables(null, d_logon_sina,
							null, null);
					bind_btn_sina.setTextColor(resources
							.getColor(R.color.white));
				} else if (AccessTokenKeeper.ACCOUNT_TYPE.QQ
						.equals(type)) {
					bind_btn_qq.setCompoundDrawables(null, d_logon_qq,
							null, null);
					bind_btn_qq.setTextColor(resources
							.getColor(R.color.white));
				} else if (AccessTokenKeeper.ACCOUNT_TYPE.RENREN
						.equals(type)) {
					bind_btn_renren.setCompoundDrawables(null, d_logon_renren,
							null, null);
					bind_btn_renren.setTextColor(resources
							.getColor(R.color.white));
				}
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void initialVariable() {
		// resources and the icons must be loaded before onClick, myHandler or onResume use them.
		resources = getResources();
		d_sina = resources.getDrawable(R.drawable.sina);
		// setCompoundDrawables uses a drawable's bounds as they are, so each icon is given its
		// minimum size here; without bounds it would not be drawn.
		d_sina.setBounds(0, 0, d_sina.getMinimumWidth(),
				d_sina.getMinimumHeight());
		d_renren = resources.getDrawable(R.drawable.renren);
		d_renren.setBounds(0, 0, d_renren.getMinimumWidth(),
				d_renren.getMinimumHeight());
		d_qq = resources.getDrawable(R.drawable.qq);
		d_qq.setBounds(0, 0, d_qq.getMinimumWidth(), d_qq.getMinimumHeight());
		d_logon_sina = resources.getDrawable(R.drawable.logon_sina);
		d_logon_sina.setBounds(0, 0, d_logon_sina.getMinimumWidth(),
				d_logon_sina.getMinimumHeight());
		d_logon_renren = resources.getDrawable(R.drawable.logon_renren);
		d_logon_renren.setBounds(0, 0, d_logon_renren.getMinimumWidth(),
				d_logon_renren.getMinimumHeight());
		d_logon_qq = resources.getDrawable(R.drawable.logon_qq);
		d_logon_qq.setBounds(0, 0, d_logon_qq.getMinimumWidth(),
				d_logon_qq.getMinimumHeight());
	}

	@Override
	protected void findViews() {
		// Uses the base class's TextView lookup helper; the others cast findViewById results.
		person_info_tel = findTextViewById(R.id.person_info_tel);

		local_logout = (TextView) findViewById(R.id.local_logout);

		bind_btn_sina = (TextView) findViewById(R.id.bind_btn_sina);
		bind_btn_qq = (TextView) findViewById(R.id.bind_btn_qq);
		bind_btn_renren = (TextView) findViewById(R.id.bind_btn_renren);

		person_info_fullname = (TextView) findViewById(R.id.person_info_fullname);
		person_info_by = (TextView) findViewById(R.id.person_info_by);
		rl_person_info_tel = (RelativeLayout) findViewById(R.id.rl_person_info_tel);
		rl_person_info_change_name = (RelativeLayout) findViewById(R.id.rl_person_info_change_name);
		rl_person_info_change_password = (RelativeLayout) findViewById(R.id.rl_person_info_change_password);

	}

	/**
	 * Hides the bind button of the given provider; type must not be null, since a switch on a null
	 * enum throws.
	 */
	void filterNonBindView(AccessTokenKeeper.ACCOUNT_TYPE type) {
		switch (type) {
		case SINA_WEIBO:
			bind_btn_sina.setVisibility(View.GONE);
			break;
		case QQ:
			bind_btn_qq.setVisibility(View.GONE);
			break;
		case RENREN:
			bind_btn_renren.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void setClickListener() {
		// All six clickable views share this activity's onClick, which branches on the view id.
		local_logout.setOnClickListener(this);
		bind_btn_sina.setOnClickListener(this);
		bind_btn_qq.setOnClickListener(this);
		bind_btn_renren.setOnClickListener(this);
		rl_person_info_change_password.setOnClickListener(this);
		rl_person_info_change_name.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The profile is read again on each resume, so changes made in PersonalInfoModifyActivity
		// show when the user returns.
		PersonInfo person = AccessTokenKeeper.readPersonInfo(this);
		person_info_tel.setText(person.getTel());
		person_info_fullname.setText(person.getUserName());

		// The three SDK helpers are initialised again with this activity each time it resumes.
		SinaApiHelper.init(this);
		RenrenApiHelper.init(this);
		QQApiHelper.init(this);
		
		if (person != null) {
			String userId = person.getUserId();
			// 先全部隐藏，然后再根据userId来判断是否显示
			rl_person_info_tel.setVisibility(View.GONE);
			// The telephone row stays hidden in every branch below; password and name rows
			// reappear only for the app's own accounts.
			rl_person_info_change_password.setVisibility(View.GONE);
			rl_person_info_change_name.setClickable(false);
			rl_person_info_change_name.setVisibility(View.GONE);
			// The userId prefix marks the login provider. That provider's button is made
			// unclickable and shown as bound, so the account used to log in cannot be unbound
			// here.
			if (userId.startsWith(AccessTokenKeeper.ACCOUNT_TYPE.QQ.value())) {
				// 登录方式为QQ
				bind_btn_qq.setClickable(false);
				person_info_by.setText(R.string.logined_qq);
				bind_btn_qq.setCompoundDrawables(null, d_logon_qq, null, null);
				bind_btn_qq.setTextColor(resources.getColor(R.color.white));
				
			} else if (userId
					.startsWith(AccessTokenKeeper.ACCOUNT_TYPE.RENREN.value())) {
				// 登录方式为人人
				bind_btn_renren.setClickable(false);
				person_info_by.setText(R.string.logined_renren);
				bind_btn_renren.setCompoundDrawables(null, d_logon_renren, null, null);
				bind_btn_renren.setTextColor(resources.getColor(R.color.white));
				
			} else if (userId
					.startsWith(AccessTokenKeeper.ACCOUNT_TYPE.SINA_WEIBO.value())) {
				// 登录方式为新浪微博
				bind_btn_sina.setClickable(false);
				person_info_by.setText(R.string.logined_sina);
				bind_btn_sina.setCompoundDrawables(null, d_logon_sina, null, null);
				bind_btn_sina.setTextColor(resources.getColor(R.color.white));
				
			} else {
				// 登录方式为熊猫账号
				person_info_by.setText(R.string.logined_pandas);
				// Only the app's own accounts can change password and name.
				rl_person_info_change_password.setVisibility(View.VISIBLE);
				rl_person_info_change_name.setVisibility(View.VISIBLE);
				rl_person_info_change_name.setClickable(true);
				rl_person_info_change_name.setBackgroundResource(R.drawable.top_shape);
			}

		}
		
		
		 
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so Umeng can time the page visit.
		MobclickAgent.onPause(this);
	}
	
	void sendULO(String userId, String accessToken){
		// The logout request carries the current city code and two empty strings along with the
		// user's id and token.
		sender.sendULO(Session.currentCity.getCityCode(),"","",userId,accessToken);
	}
	@Override
	public void onReceivedUlo(Protocols protocol, RULO_V1 ulo) {
		Message msg = new Message();
		msg.what = HANDLE_LOGOUT;
		// A null protocol object becomes a null obj, which myHandler treats as a timeout.
		msg.obj = ulo != null ?  ulo.getResult() : null;
		myHandler.sendMessage(msg);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the Sina SSO handler and to Tencent so that logins started
		// from this screen receive their authorization result; each is forwarded only if its
		// helper has created that object.
		if (SinaApiHelper.mSsoHandler != null) {
			SinaApiHelper.mSsoHandler.authorizeCallBack(requestCode,
					resultCode, data);
		}
		
		if (QQApiHelper.mTencent != null) {
			QQApiHelper.mTencent.onActivityResult(requestCode, resultCode,
					data);
		}
	}

}
