/*
 * Lets a logged-in user change either their display name or their password, and the "update"
 * intent extra picks which form is shown. On commit, the visible form's input is checked and sent
 * through the shared MessageSender, along with the user id and access token read from
 * AccessTokenKeeper. Replies reach the CunListener and CpwListener callbacks registered in
 * onCreate. Those callbacks wrap the result in a Message for myHandler, which shows toasts, stores
 * the new name, or clears the login and jumps to the login page. modifyName is written when a name
 * change is sent and read again when its reply is handled.
 */
package com.dalretia.pandabus.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalretia.pandabus.MessageSender;
import com.dalretia.pandabus.protocol.client.RCPW_V1;
import com.dalretia.pandabus.protocol.client.RCUN_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;
import com.dalretia.pandabus.protocol.vo.PersonInfo;
import com.dalretia.pandabus.ui.common.AccessTokenKeeper;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;
import com.dalretia.pandabus.ui.msg.CpwListener;
import com.dalretia.pandabus.ui.msg.CunListener;
import com.dalretia.pandabus.ui.msg.UIMessageHandler;
import com.dalretia.pandabus.widget.ToastView;
import com.umeng.analytics.MobclickAgent;

/**
 * 個人信息修改界面
 */
public class PersonalInfoModifyActivity extends BaseActivity implements
		CunListener, CpwListener {

	private TextView local_modify_title;
	private Button local_modify_back;
	private Button btn_commit;

	private LinearLayout ll_modify_name, ll_modify_password;
	private EditText local_modify_name;

	private EditText local_modify_new_password;
	private EditText local_modify_password_confirm;
	private EditText local_modify_old_password;

	private InputMethodManager imm;
	private Resources resources;
	private MessageSender sender;

	private String modifyName;

	// 是否修改個人信息的消息
	private final int HANDLE_CUN = 1;
	// 是否修改密碼的消息
	private final int HANDLE_CPW = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.person_info_modify);
		super.onCreate(savedInstanceState);
		// 注册本地监听回调
		UIMessageHandler msgHandler = UIMessageHandler.getInstance();
		// Both callbacks only forward their result to myHandler, so the UI work happens on the
		// handler's thread.
		msgHandler.registerCunReceiver(this);
		msgHandler.registerCpwReceiver(this);
		sender = MessageSender.getInstance(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.local_modify_back:
			finish();
			break;
		case R.id.btn_commit:
			// Hides the keyboard that initialVariable asked to be shown before any toast or reply
			// appears.
			imm.hideSoftInputFromWindow(btn_commit.getApplicationWindowToken(),
					0);
			// The name form is made visible only when findViews got "name" as the update extra,
			// and every other case takes the password path.
			if (ll_modify_name.getVisibility() == View.VISIBLE) {
				// 确认修改个人信息 call modify name
				MobclickAgent.onEvent(this, "change username submit click");
				// Kept in a field because the SUCCEED reply stores this same value, and the text
				// is not trimmed, so a name of spaces passes the empty check.
				modifyName = local_modify_name.getText().toString();
				if ("".equals(modifyName)) {

					ToastView.showErrorToast(this,
							resources.getString(R.string.login_pandabus_empty_alter));

				} else {
					sendCUN();
				}
			} else {
				// 修改密码 call change password
				MobclickAgent.onEvent(this, "change password submit click");
				String old_password = local_modify_old_password.getText()
						.toString();
				String new_password = local_modify_new_password.getText()
						.toString();
				String password_confirm = local_modify_password_confirm
						.getText().toString();
				// All three password fields must be non-empty, and the new password confirmed,
				// before anything is sent.
				if ("".equals(old_password) || "".equals(new_password)
						|| !new_password.equals(password_confirm)) {
					// A mismatch reuses the empty-field message: old "a", new "b", confirm "c"
					// shows this toast and sends nothing.
					ToastView.showErrorToast(this,
							resources.getString(R.string.login_pandabus_empty_alter));
				} else {
					sendCPW(old_password, new_password);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void initialVariable() {
		resources = getResources();

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// onClick needs imm, so initialVariable must run before any click.
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void findViews() {

		local_modify_title = findTextViewById(R.id.local_modify_title);
		local_modify_back = (Button) findViewById(R.id.local_modify_back);
		btn_commit = (Button) findViewById(R.id.btn_commit);

		local_modify_old_password = (EditText) findViewById(R.id.local_modify_old_password);
		local_modify_new_password = (EditText) findViewById(R.id.local_modify_new_password);
		local_modify_password_confirm = (EditText) findViewById(R.id.local_modify_password_confirm);

		local_modify_name = (EditText) findViewById(R.id.local_modify_name);
		ll_modify_name = (LinearLayout) findViewById(R.id.ll_modify_name);
		ll_modify_password = (LinearLayout) findViewById(R.id.ll_modify_password);

		// A null or unrecognised extra selects the password form.
		String updateItem = getIntent().getStringExtra("update");

		if ("name".equals(updateItem)) {
			// 修改个人信息
			MobclickAgent.onEvent(this, "Change Username");
			local_modify_title.setText(resources
					.getString(R.string.person_info_name_update));
			// Pre-fills the field with the stored user name so the user edits it rather than
			// retyping it.
			local_modify_name.setText(AccessTokenKeeper
					.readUserName(PersonalInfoModifyActivity.this));
			ll_modify_name.setVisibility(View.VISIBLE);

		} else {
			MobclickAgent.onEvent(this, "Change Password");
			local_modify_title.setText(resources
					.getString(R.string.person_info_change_password));
			ll_modify_password.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setClickListener() {
		local_modify_back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event closes the screen, and key repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);

		}
	}

	@Override
	public void onReceivedCun(Protocols protocol, RCUN_V1 cun) {
		Message msg = new Message();
		msg.what = HANDLE_CUN;
		// A null reply object becomes a null obj, which myHandler reports as a timeout.
		msg.obj = (cun != null ? cun.getResult() : null);
		myHandler.sendMessage(msg);
	}

	/**
	 * 修改个人信息
	 */
	void sendCUN() {
		PersonInfo person = AccessTokenKeeper
				.readPersonInfo(PersonalInfoModifyActivity.this);
		// Person info is read again at send time, so the id and token match whatever is stored
		// then.
		sender.sendCUN(Session.currentCity.getCityCode(),
				"",
				"",
				person.getUserId(),
				modifyName,
				person.getAccessToken()
				);
	}

	/**
	 * 修改個人密碼
	 */
	void sendCPW(String oldPassword, String newPassword) {
		PersonInfo person = AccessTokenKeeper
				.readPersonInfo(PersonalInfoModifyActivity.this);
		sender.sendCPW(Session.currentCity.getCityCode(),
				"",
				"",
				person.getUserId(),
				oldPassword,
				newPassword,
				person.getAccessToken()
				);
	}

	@Override
	public void onReceivedCpw(Protocols protocol, RCPW_V1 cpw) {
		Message msg = new Message();
		msg.what = HANDLE_CPW;
		msg.obj = (cpw != null ? cpw.getResult() : null);
		myHandler.sendMessage(msg);
	}

	/**
	 * Created as a field while the activity is constructed, so it processes messages on that
	 * thread's looper.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_CUN:
				String result = msg.obj != null ? msg.obj.toString() : null;
				if (result == null) {
					ToastView.showErrorToast(PersonalInfoModifyActivity.this,
							resources.getString(R.string.modify_timeout));
				}

				else {
					// Only the first ";"-separated part is compared: "SUCCEED;x" gives code
					// "SUCCEED", and codes it does not recognise show nothing.
					String parts[] = result.split(";");
					String code = parts[0];

					if ("SUCCEED".equals(code)) {
						// 修改成功 把新的名字存储到本地
						PersonInfo person = AccessTokenKeeper
								.readPersonInfo(PersonalInfoModifyActivity.this);
						// Uses the modifyName sent by sendCUN, because the reply carries no name.
						person.setUserName(modifyName);
						AccessTokenKeeper.keepUserInfo(
								PersonalInfoModifyActivity.this, person);
						// 同步到主页面
						MenuActivity.updateLoginInfo(modifyName);
						finish();
					} else if ("NO_SESSION".equals(code)) {
						// An expired session clears the stored login, resets the menu's login
						// display and sends the user to the login page.
						AccessTokenKeeper
								.clear(PersonalInfoModifyActivity.this);
						MenuActivity
								.resetLoginInfo(PersonalInfoModifyActivity.this);
						MenuActivity.jumpToPage(ActivitysEnum.LOGIN);
						ToastView.showErrorToast(PersonalInfoModifyActivity.this,
								resources.getString(R.string.no_session));
						finish();
					} else if ("FAILED".equals(code)) {
						ToastView.showErrorToast(PersonalInfoModifyActivity.this,
								resources.getString(R.string.modify_fail));
					}
				}
				break;

			case HANDLE_CPW:
				// Unlike the name reply, this result is compared whole, without splitting on ";".
				String responseData = msg.obj != null ? msg.obj.toString() : null;
				if (responseData == null) {
					// 服务器返回超时
					ToastView.showErrorToast(PersonalInfoModifyActivity.this,
							resources.getString(R.string.modify_timeout));
				} else if ("SUCCEED".equals(responseData)) {
					finish();
				} else if ("NO_SESSION".equals(responseData)) {
					AccessTokenKeeper.clear(PersonalInfoModifyActivity.this);
					MenuActivity
							.resetLoginInfo(PersonalInfoModifyActivity.this);
					MenuActivity.jumpToPage(ActivitysEnum.LOGIN);
					finish();
				} else if ("FAILED".equals(responseData)) {
					ToastView.showErrorToast(PersonalInfoModifyActivity.this,
							resources.getString(R.string.modify_timeout));
				} else if ("WRONG_OLD_PW".equals(responseData)) {
					ToastView.showErrorToast(PersonalInfoModifyActivity.this,
							// 密码不正确
							resources.getString(R.string.wrong_password));
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics session covers only the time the screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
}
