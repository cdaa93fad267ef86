/*
 * Lets a user who has just registered set a display name, or skip to the nearby-stop page. A
 * commit sends a CUN request built from the typed name plus the user id and access token stored by
 * AccessTokenKeeper. The reply comes back through onReceivedCun, which passes its result string to
 * myHandler on the main thread. There the first ';'-separated field decides the outcome: update
 * the stored person info, clear the session and send the user to login, or show an error toast.
 */
package com.dalretia.pandabus.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dalretia.pandabus.MessageSender;
import com.dalretia.pandabus.protocol.client.RCUN_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;
import com.dalretia.pandabus.protocol.vo.PersonInfo;
import com.dalretia.pandabus.ui.common.AccessTokenKeeper;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;
import com.dalretia.pandabus.ui.msg.CunListener;
import com.dalretia.pandabus.ui.msg.UIMessageHandler;
import com.dalretia.pandabus.widget.ToastView;
import com.umeng.analytics.MobclickAgent;

public class LocalRegisterSuccessActivity extends BaseActivity implements CunListener{
	private Button local_register_success_back;
	private Button btn_talk_later;
	private Button btn_commit;
	private EditText local_register_success_namechange;
	private MessageSender sender;
	/**
	 * Name captured at commit time; the SUCCEED branch writes this value, not the field's current
	 * text, into the stored person info.
	 */
	private String modifyName;
	private final int HANDLE_COMMIT = 1;
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.register_success);
		super.onCreate(savedInstanceState);
		UIMessageHandler handler = UIMessageHandler.getInstance();
		handler.registerCunReceiver(this);
		sender = MessageSender.getInstance(this);
		MobclickAgent.onEvent(LocalRegisterSuccessActivity.this, "Register Successed");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_commit:
			MobclickAgent.onEvent(LocalRegisterSuccessActivity.this, "register successed submit click");
			modifyName=local_register_success_namechange.getText().toString();
			// An empty name does nothing: no request and no message.
			if(!"".equals(modifyName)){
				if(isNameValidate(modifyName)){
					imm.hideSoftInputFromWindow(btn_commit.getApplicationWindowToken(), 0);
					sendCUN();
					break;
				}else{
					break;
				}
			}else{
				break;
				
			}
		case R.id.local_register_success_back:
			MenuActivity.jumpToPage(ActivitysEnum.NEARBY_STOP);
			finish();
			break;
		case R.id.btn_talk_later:
			MenuActivity.jumpToPage(ActivitysEnum.NEARBY_STOP);
			MobclickAgent.onEvent(LocalRegisterSuccessActivity.this, "later click");
			finish();
			break;
		}
	}

	@Override
	protected void initialVariable() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void findViews() {
		local_register_success_back = (Button) findViewById(R.id.local_register_success_back);
		btn_talk_later = (Button) findViewById(R.id.btn_talk_later);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		local_register_success_namechange=(EditText) findViewById(R.id.local_register_success_namechange);
		// The hint is the name_maxlength string with each "@" replaced by "-".
		String hint = getResources().getString(R.string.name_maxlength).replace("@", "-");
		local_register_success_namechange.setHint(hint);
	}

	@Override
	protected void setClickListener() {
		local_register_success_back.setOnClickListener(this);
		btn_talk_later.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			case HANDLE_COMMIT:
				String result = msg.obj!=null?msg.obj.toString():null;
				if(result == null){
					ToastView.showErrorToast(LocalRegisterSuccessActivity.this, getResources().getString(R.string.modify_timeout));
					break;
				}
				else{
					// Only the first ';'-separated field is checked; a reply with no ';' is
					// compared whole.
					String[] info=result.split(";");
					if("SUCCEED".equals(info[0])){
						// Reads back the person stored at registration, changes only the user name
						// and saves it again, then updates the menu.
						PersonInfo person=AccessTokenKeeper.readPersonInfo(LocalRegisterSuccessActivity.this);
						person.setUserName(modifyName);
						AccessTokenKeeper.keepUserInfo(LocalRegisterSuccessActivity.this, person);
						MenuActivity.updateLoginInfo(modifyName);
						MenuActivity.jumpToPage(ActivitysEnum.NEARBY_STOP);
						finish();

					}
					else if("NO_SESSION".equals(info[0])){
						// On NO_SESSION the stored login data is cleared and the menu's login info
						// reset before going to the login page.
						AccessTokenKeeper.clear(LocalRegisterSuccessActivity.this);
						MenuActivity.resetLoginInfo(LocalRegisterSuccessActivity.this);
						MenuActivity.jumpToPage(ActivitysEnum.LOGIN);
						ToastView.showErrorToast(LocalRegisterSuccessActivity.this, getResources().getString(R.string.no_session));
						finish();
					}
					else if("FAILED".equals(info[0])){
						ToastView.showErrorToast(LocalRegisterSuccessActivity.this, getResources().getString(R.string.modify_fail));
					}
				}
				
			default:
				break;
			}
		};
	};
	
	boolean isNameValidate(String name) {
		return true;
	}
	
	void sendCUN() {
		PersonInfo person=AccessTokenKeeper.readPersonInfo(this);
		// The request is only sent when both the stored user id and access token are non-empty;
		// otherwise the click has no effect.
		if("".equals(person.getUserId())||"".equals(person.getAccessToken())){
			
		}
		else{
			sender.sendCUN(Session.currentCity.getCityCode(), "", "", person.getUserId(), modifyName,person.getAccessToken());
		}
	}

	@Override
	public void onReceivedCun(Protocols protocol, RCUN_V1 cun) {
		Message msg = new Message();
		msg.what=HANDLE_COMMIT;
		// Null when the callback got no response, which myHandler reports as a modify timeout.
		msg.obj=cun!=null?cun.getResult():null;
		myHandler.sendMessage(msg);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		UIMessageHandler.getInstance().unregisterCunReceiver();
		super.onDestroy();
	}
	
	
}
