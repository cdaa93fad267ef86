/*
 * Drives one screen used both for registering a new account and for resetting a forgotten
 * password, chosen by the boolean "reset" intent extra read in findViews. Asking for a security
 * code starts a 60-second countdown on a Timer thread, which relabels the code button through
 * myHandler. Submitting checks the fields and sends a UR request when registering or a GPW request
 * when resetting, both through MessageSender. Replies arrive in the UrListener and GpwListener
 * callbacks. These repackage them as Messages so myHandler acts on them on the main thread,
 * showing an error toast or moving to another page.
 */
package com.dalretia.pandabus.ui;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.dalretia.pandabus.MessageSender;
import com.dalretia.pandabus.protocol.client.RGPW_V1;
import com.dalretia.pandabus.protocol.client.RGSC_V1;
import com.dalretia.pandabus.protocol.client.RUR_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;
import com.dalretia.pandabus.protocol.vo.PersonInfo;
import com.dalretia.pandabus.ui.common.AccessTokenKeeper;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.common.Utils;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;
import com.dalretia.pandabus.ui.msg.GpwListener;
import com.dalretia.pandabus.ui.msg.GscListener;
import com.dalretia.pandabus.ui.msg.UIMessageHandler;
import com.dalretia.pandabus.ui.msg.UrListener;
import com.dalretia.pandabus.widget.LoadingView;
import com.dalretia.pandabus.widget.ToastView;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class LocalRegisterActivity extends BaseActivity implements UrListener, GscListener, GpwListener {
	private TextView local_register_title;
	private Button local_register_back;
	private EditText et_validate;
	private EditText local_register_tel;
	private EditText local_register_password;
	private EditText local_register_password_confirm;
	private Button btn_register;
	private Button local_get_msg;
	private Resources resources;
	private InputMethodManager imm;
	/**
	 * True when the screen resets a password rather than registering; set in findViews from the
	 * "reset" extra and read by onClick to pick the request and the analytics event.
	 */
	private boolean isReset;
	private MessageSender sender;
	/**
	 * Countdown timer for the code button; replaced on each accepted code request, with any
	 * earlier one cancelled first.
	 */
	private Timer counter;
	/**
	 * What codes for myHandler messages; each case in handleMessage matches one of these.
	 */
	private final int HANDLE_REGISTER = 1;
	private final int HANDLE_COUNT = 4;
	private final int HANDLE_GPW=9;
	private final int SHOW_INPUT = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; findViews looks its views up in it, so it must
		// be inflated before findViews runs.
		setContentView(R.layout.local_register);
		super.onCreate(savedInstanceState);
		// Registers this activity with the shared UIMessageHandler so the UR, GSC and GPW
		// responses reach the callbacks below.
		UIMessageHandler handler = UIMessageHandler.getInstance();
		handler.registerUrReceiver(this);
		handler.registerGscReceiver(this);
		handler.registerGpwReceiver(this);
		sender = MessageSender.getInstance(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onStart() {
		// Shows the keyboard on the phone field 1.5 seconds after the screen starts, posted
		// through myHandler rather than done directly.
		myHandler.sendEmptyMessageDelayed(SHOW_INPUT, 1500);
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard using the phone field's window token so it does not stay up after the
		// screen leaves the foreground.
		imm.hideSoftInputFromWindow(local_register_tel.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@SuppressWarnings("deprecation")
	private void showInput() {
		// The keyboard is only requested when the phone field actually takes focus;
		// SOFT_INPUT_STATE_VISIBLE keeps it shown for the window, and ADJUST_PAN pans the content
		// instead of resizing it.
		if(local_register_tel.requestFocus()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
									 WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);  
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(local_register_tel, InputMethodManager.SHOW_IMPLICIT);  
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.local_register_back:
			MenuActivity.jumpToPage(ActivitysEnum.LOGIN);
			finish();
			break;
		case R.id.local_get_msg:
			
			MobclickAgent.onEvent(LocalRegisterActivity.this, isReset?"forget password get security code click":"register get security code click");
			
			String tel = local_register_tel.getText().toString();
			// A number failing Utils.isElevenTelNumber gets a toast and starts no countdown, so
			// the button stays clickable.
			if(!Utils.isElevenTelNumber(tel)){
				ToastView.showErrorToast(LocalRegisterActivity.this, getResources().getString(R.string.num_alter));
			} else {
				sendGSC(tel);
				// The button stays disabled until a HANDLE_COUNT message with arg1 -1 re-enables
				// it.
				local_get_msg.setClickable(false);
				if(counter != null)
					counter.cancel();
				counter = new Timer();
				// Runs on the Timer's own thread every 1000 ms, starting at once, so it only posts
				// messages and leaves the view work to myHandler. Because count is decremented
				// after the test, the first tick sends 59, the tick at 59 s sends 0 and the tick
				// at 60 s sends -1, which re-enables the button. The next tick takes the else
				// branch, sends -1 again and cancels the timer.
				counter.scheduleAtFixedRate(new TimerTask() {
					private int count = 60;
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = HANDLE_COUNT;
						if(count-- >= 0){
							msg.arg1 = count;
							myHandler.sendMessage(msg);
						} else {
							msg.arg1 = -1;
							myHandler.sendMessage(msg);
							counter.cancel();
						}
					}
				}, 0, 1000);
			}
			break;
		case R.id.btn_register:
			String telephone=local_register_tel.getText().toString();
			String password=local_register_password.getText().toString();
			String password_confirm=local_register_password_confirm.getText().toString();
			// Checks run in order: all three fields non-empty, passwords equal, phone number
			// valid, then security code non-empty. Each failure shows a toast and breaks out
			// without sending. A password mismatch shows the same login_pandabus_empty_alter
			// message as empty fields.
			if(!"".equals(telephone) && !"".equals(password) && !"".equals(password_confirm)){
				if(!password.equals(password_confirm)){
					ToastView.showErrorToast(LocalRegisterActivity.this, getResources().getString(R.string.login_pandabus_empty_alter));
					break;
				}else{
					if(!Utils.isElevenTelNumber(telephone)){
						ToastView.showErrorToast(LocalRegisterActivity.this, getResources().getString(R.string.num_alter));
						break;
					}
				}
				String validate=et_validate.getText().toString();
				if(!"".equals(validate)){
					// imm comes from initialVariable. The keyboard is hidden and the loading view
					// shown before the request, and myHandler hides the loading view again when
					// the reply arrives.
					imm.hideSoftInputFromWindow(btn_register.getApplicationWindowToken(), 0);
					LoadingView.showLoading(false, this, null);
					// In reset mode the entered password is sent as the new password through GPW;
					// otherwise the same fields go out as a UR registration.
					if(isReset) {
						MobclickAgent.onEvent(LocalRegisterActivity.this, "forgot password submit click");
						sendGPW(telephone,password,validate);
						break;
					}
					MobclickAgent.onEvent(LocalRegisterActivity.this, "register submit click");
					sendUR(telephone,password,validate);
					break;
				}else{
					ToastView.showErrorToast(LocalRegisterActivity.this, getResources().getString(R.string.login_pandabus_empty_alter));
					break;
				}
			}else{
				ToastView.showErrorToast(LocalRegisterActivity.this, getResources().getString(R.string.login_pandabus_empty_alter));
				break;
			}
		}
	}

	@Override
	protected void initialVariable() {
		// Must run before findViews, which reads resources to pick the title.
		resources = getResources();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void findViews() {
		local_register_title = findTextViewById(R.id.local_register_title);
		String title;
		// Assigns isReset from the intent extra inside the condition; a missing extra means
		// registration.
		if(isReset = getIntent().getBooleanExtra("reset", false))
			title = resources.getString(R.string.login_pandabus_reset);
		else
			title = resources.getString(R.string.login_pandabus_register);
		MobclickAgent.onEvent(LocalRegisterActivity.this, isReset?"Reset Password":"Register");
		local_register_title.setText(title);
		local_register_back = (Button) findViewById(R.id.local_register_back);
		local_get_msg = (Button) findViewById(R.id.local_get_msg);
		btn_register = (Button) findViewById(R.id.btn_register);
		local_register_tel = (EditText)findViewById(R.id.local_register_tel);
		local_register_password = (EditText)findViewById(R.id.local_register_password);
		local_register_password_confirm = (EditText)findViewById(R.id.local_register_password_confirm);
		et_validate=(EditText) findViewById(R.id.et_validate);
	}

	@Override
	protected void setClickListener() {
		local_register_back.setOnClickListener(this);
		local_get_msg.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}
	
	/**
	 * Created on the main thread while the activity is built, so the no-argument Handler binds to
	 * the main looper. handleMessage therefore runs there whichever thread sent the message.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SHOW_INPUT:
				showInput();
				break;
			case HANDLE_REGISTER:
				LoadingView.hideLoading();
				PersonInfo person = (PersonInfo) msg.obj;
				// A null person means the UR callback got no response object; it is reported as a
				// timeout.
				if(person == null){
					ToastView.showErrorToast(LocalRegisterActivity.this, resources.getString(R.string.login_pandabus_register_overtime));
					break;
				}
				String result = person.getResult();
				// On SUCCEED the person is stored through AccessTokenKeeper and shown in the menu
				// before the success screen opens, so that screen can read it back. Results other
				// than the three checked here only hide the loading view.
				if("SUCCEED".equals(result)){
					AccessTokenKeeper.keepUserInfo(LocalRegisterActivity.this, person);
					MenuActivity.updateLoginInfo(person.getUserName());
					startActivity(new Intent(LocalRegisterActivity.this,LocalRegisterSuccessActivity.class));
					finish();
				}
				else if("HAD_REGISTERED".equals(result))
					ToastView.showErrorToast(LocalRegisterActivity.this, resources.getString(R.string.had_registered));
				else if("INVALID_SECURITYCODE".equals(result))
					ToastView.showErrorToast(LocalRegisterActivity.this, resources.getString(R.string.invalidate_code));
				break;
			case HANDLE_COUNT:
				// arg1 -1 ends the countdown and restores the original label; any other value is
				// formatted into the login_pandabus_msg_regain string as the seconds left.
				if(msg.arg1 == -1) {
					local_get_msg.setClickable(true);
					local_get_msg.setText(resources.getString(R.string.login_pandabus_msg));
				} else {
					String regain = resources.getString(R.string.login_pandabus_msg_regain);
					local_get_msg.setText(String.format(regain, msg.arg1));
				}
				break;
			case HANDLE_GPW:
				LoadingView.hideLoading();
				// GPW delivers only its result string, or null when the callback got no response,
				// which is reported as a connection timeout.
				String res = msg.obj!=null?msg.obj.toString():null;
				if(res==null){
					ToastView.showErrorToast(LocalRegisterActivity.this, resources.getString(R.string.connect_timeout));
					break;
				}else{
					// A successful reset returns to the login page; each error result maps to its
					// own toast, and any other string shows nothing.
					if("SUCCEED".equals(res)){
						MenuActivity.jumpToPage(ActivitysEnum.LOGIN);
						finish();
					}else if("USER_NOT_EXIST".equals(res)){
						ToastView.showErrorToast(LocalRegisterActivity.this, resources.getString(R.string.user_not_exist));
					}else if("INVALID_SECURITYCODE".equals(res)){
						ToastView.showErrorToast(LocalRegisterActivity.this, resources.getString(R.string.invalidate_code));
					}else if("FAILED".equals(res)){
						ToastView.showErrorToast(LocalRegisterActivity.this, resources.getString(R.string.login_pandabus_reset_failure));
					}
				}
				break;
				
			}
		};
	};

	@Override
	public void onReceivedUr(Protocols protocol, RUR_V1 ur) {
		// The callback only wraps the reply in a Message; all UI work happens in myHandler.
		Message msg = new Message();
		msg.what=HANDLE_REGISTER;
		msg.obj=ur!=null?ur.getPerson():null;
		myHandler.sendMessage(msg);
	}

	@Override
	public void onReceivedGsc(Protocols protocol, RGSC_V1 gsc) {
		
	}
	
	void sendUR(String tel, String password, String validateCode) {
		// Takes the current city code from Session, so Session.currentCity must be set; fields
		// this screen does not gather are sent as empty strings.
		sender.sendUR(Session.currentCity.getCityCode(), "", "", "", password,
				tel, "", "", validateCode);
	}
	
	void sendGSC(String tel) {
		sender.sendGSC(Session.currentCity.getCityCode(), "", "", tel);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press, not a key repeat, goes to the login page and is consumed; repeats
		// fall through to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			MenuActivity.jumpToPage(ActivitysEnum.LOGIN);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	void sendGPW(String tel, String newPassword, String validateCode){
		// Same city-code requirement as sendUR; the entered password goes as the new password.
		sender.sendGPW(Session.currentCity.getCityCode(), "", "", tel, newPassword,validateCode);
	}

	@Override
	public void onReceivedGpw(Protocols protocol, RGPW_V1 gpw) {
		Message msg = new Message();
		msg.what=HANDLE_GPW;
		msg.obj=gpw!=null?gpw.getResult():null;
		myHandler.sendMessage(msg);
	}

}
