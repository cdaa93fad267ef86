/*
 * Shows the static about screen and handles its clickable rows: back closes the screen, the
 * website row opens a browser and the email row opens a mail composer. The base activity's hooks
 * look up the rows in findViews and attach this class as their listener in setClickListener.
 * onClick then switches on the clicked view's id. Resume and pause are reported to the analytics
 * agent.
 */
package com.dalretia.pandabus.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretia.pandabus.widget.ToastView;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends BaseActivity{
	private Button about_back;
	private RelativeLayout about_version,about_url,about_weibo,about_qq,about_email;
	private TextView weibo_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.about_us_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// The version, weibo and qq rows get this listener too but match no case, so their clicks
		// do nothing here.
		switch(v.getId()){
		case R.id.bt_back:
			finish();
			break;
		case R.id.about_url:
			Uri uri = Uri.parse("http://www.transit-app.example/");
        	Intent web = new Intent(Intent.ACTION_VIEW, uri);
        	startActivity(web);
			break;
		case R.id.about_email:
			// ACTION_SENDTO with a mailto Uri targets mail apps; if none can handle it,
			// startActivity throws and a toast is shown instead.
			try {
				Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@transit-app.example", null));
				startActivity(mailIntent);
			} catch (Exception e) {
				ToastView.showErrorToast(this, "无法使用系统邮箱，请使用第三方应用");
			}
			break;
		}
	}

	@Override
	protected void initialVariable() {
		
	}

	@Override
	protected void findViews() {
		about_back=(Button)findViewById(R.id.bt_back);
		about_version=(RelativeLayout)findViewById(R.id.about_version);
		about_url=(RelativeLayout)findViewById(R.id.about_url);
		about_weibo=(RelativeLayout)findViewById(R.id.about_weibo);
		about_qq=(RelativeLayout)findViewById(R.id.about_qq);
		about_email=(RelativeLayout)findViewById(R.id.about_email);
		weibo_content=findTextViewById(R.id.weibo_content);
		// Prefixes @ to the handle text taken from the layout, once per lookup, so calling
		// findViews again would add a second @.
		weibo_content.setText("@"+weibo_content.getText().toString());
		findTextViewById(R.id.about_intro);
		findTextViewById(R.id.about_title);
		findTextViewById(R.id.about_right);
		findTextViewById(R.id.about_right_description);
		findTextViewById(R.id.about_website);
		findTextViewById(R.id.about_wb);
		findTextViewById(R.id.about_q);
		findTextViewById(R.id.about_q_content);
		findTextViewById(R.id.about_mail);
		findTextViewById(R.id.about_mail_content);
	}

	@Override
	protected void setClickListener() {
		about_back.setOnClickListener(this);
		about_version.setOnClickListener(this);
		about_url.setOnClickListener(this);
		about_weibo.setOnClickListener(this);
		about_qq.setOnClickListener(this);
		about_email.setOnClickListener(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		 if (keyCode == KeyEvent.KEYCODE_BACK)
	        { 
			 this.finish();
			 // The transition override follows finish so the fade replaces the default exit
			 // animation, and returning true consumes the back key.
			 overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			 result = true;
	        }else{
	        	result= super.onKeyDown(keyCode, event);
	        }
		 return result;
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
	
}
