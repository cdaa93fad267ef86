/*
 * Shows the "more" screen as six tappable rows. A single click handler dispatches on the tapped
 * view's id to: the story page, a tutorial reset, a store rating page, a share chooser, the
 * feedback screen or the about page. Every click also logs an analytics event named after the row.
 * A feedback agent is created in onCreate and synced then and on each resume, and this activity
 * serves as its sync listener, whose callbacks only log. The analytics agent's onResume and
 * onPause calls follow the activity's own resume and pause.
 */
package com.dalretia.pandabus.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.ui.common.SharedPreferencesUtils;
import com.dalretia.pandabus.ui.common.TutorialManager;
import com.dalretia.pandabus.ui.common.Utils;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

public class MoreActivity extends BaseActivity implements Conversation.SyncListener{
    private static final FFLog LOG = FFLog.getLogInstance(MoreActivity.class);
    /**
     * Opened with ACTION_VIEW; if no installed app handles the market scheme, the thrown exception
     * is caught in commentPandabus and a toast is shown.
     */
    private static final String PANDABUS_COMMENT_URL = "market://details?id=com.dalretia.pandabus.ui";
    
	private RelativeLayout more_story;
	private RelativeLayout more_teach;
	private RelativeLayout more_comment;
	private RelativeLayout more_share;
	private RelativeLayout more_advice;
	private RelativeLayout more_aboutus;
	private TextView tv_appVersion;
	
	// 友盟反馈
	private FeedbackAgent		fdAgent;
	private Conversation		con;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. tv_appVersion is assigned only in findViews, so
		// it must already be set by the time it is used two lines below.
		setContentView(R.layout.more_activity);
		super.onCreate(savedInstanceState);
		super.addMenuButton(null,R.id.more_main_layout);
        tv_appVersion.setText(getString(R.string.more_version, Utils.getAppVersion(this)));
        // Takes focus on the version label; it must be focusable in touch mode for requestFocus to
        // succeed on a touch screen.
        tv_appVersion.setFocusable(true);
        tv_appVersion.setFocusableInTouchMode(true);
        tv_appVersion.requestFocus();
        
        fdAgent = new FeedbackAgent(this);
        con = fdAgent.getDefaultConversation();
        // Registers this activity as the listener for the default conversation's sync callbacks.
        con.sync(this);
        MobclickAgent.onEvent(this, "More");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		// Refreshes feedback on every resume, not only on the first one from onCreate.
		fdAgent.sync();
		
		
		super.onResume();
        MobclickAgent.onResume(this);
	}
	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	@Override
	public void onClick(View v) {
		// Stays "more" if the id matches no case, so a click is always logged.
		String mpRecord = "more";
		switch (v.getId()) {
		
		case R.id.more_story:{
			mpRecord = "story board table cell click";
			showAppStory();
			break;
		}
		case R.id.more_teach:{
			mpRecord = "teach me table cell click";
			// Resets all five tutorial flags and the tutorial manager, then returns to the
			// nearby-stop page through MenuActivity's static menu view, which must already exist.
			SharedPreferencesUtils.savePreferences("nearbyTutorial", false);
			SharedPreferencesUtils.savePreferences("journeyPlannerTutorial", false);
			SharedPreferencesUtils.savePreferences("journeyDetailTutorial", false);
			SharedPreferencesUtils.savePreferences("routeDetailTutorial", false);
			SharedPreferencesUtils.savePreferences("routeSearchTutorial", false);
			
			TutorialManager.getInstance().reset();
			
			// back to the nearby stop page
			MenuActivity.jumpToPage(ActivitysEnum.NEARBY_STOP);
			break;
		}
		case R.id.more_comment:{
			mpRecord = "score app table cell click";
			commentPandabus();
			break;
		}
		case R.id.more_share:{
			mpRecord = "share app table cell click";
			sharePandabus();
			break;
		}
		case R.id.more_advice:{
			mpRecord = "feedback table cell click";
			// 友盟的反馈
			fdAgent.startFeedbackActivity();
			break;
		}
		case R.id.more_aboutus:{
			mpRecord = "about us table cell click";
			Intent i = new Intent(this, AboutUsActivity.class);
			startActivity(i);
			break;
		}
		}
		// Runs after every branch, so the event logged is the name chosen above.
		MobclickAgent.onEvent(this, mpRecord);
	}
	private void showAppStory() {
		Intent intent = new Intent(this, HelpActivity.class);
		// Passing false tells HelpActivity this is not the first start.
		intent.putExtra("isFirstStart", false);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	private void commentPandabus() {
		try{
			Uri uri = Uri.parse(PANDABUS_COMMENT_URL);             
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);             
			startActivity(intent);
		} catch(Exception ex)  {
	        // application store app is not installed, display a toast
	    	Toast.makeText(this, getString(R.string.no_found_score_app), Toast.LENGTH_LONG).show();
	    }
	}

    private void sharePandabus(){
        // Logged when the chooser opens, before the user picks a target, so it does not record
        // whether anything was actually shared.
        MobclickAgent.onEvent(this, "share result");
    	Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_pandabus_title));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_pandabus_message));
        // The chooser is titled with this activity's title.
        startActivity(Intent.createChooser(intent, this.getTitle()));
    }

	@Override
	protected void initialVariable() {

	}

	@Override
	protected void findViews() {
		more_story = (RelativeLayout)findViewById(R.id.more_story);
		more_teach = (RelativeLayout)findViewById(R.id.more_teach);
		more_comment = (RelativeLayout)findViewById(R.id.more_comment);
		more_share = (RelativeLayout)findViewById(R.id.more_share);
		more_advice = (RelativeLayout)findViewById(R.id.more_advice);
		more_aboutus = (RelativeLayout)findViewById(R.id.more_aboutus);
        
        // Only the version label's reference is kept; the other text views are looked up without
        // being stored.
        findTextViewById(R.id.more);
        findTextViewById(R.id.more_title);
        tv_appVersion = findTextViewById(R.id.more_version);
        findTextViewById(R.id.story);
        findTextViewById(R.id.advice);
        findTextViewById(R.id.share);
        findTextViewById(R.id.feedback);
        findTextViewById(R.id.about);
	}

	@Override
	protected void setClickListener() {
		// Every row sends its clicks to this activity's onClick, which tells them apart by view
		// id.
		more_story.setOnClickListener(this);
		more_teach.setOnClickListener(this);
		more_comment.setOnClickListener(this);
		more_share.setOnClickListener(this);
		more_advice.setOnClickListener(this);
		more_aboutus.setOnClickListener(this);
	}
	
	/**
	 * 友盟反馈回调函数
	 */
	@Override
	public void onReceiveDevReply(List<DevReply> devReplies) {
		// Both feedback callbacks only write a debug log and ignore the reply lists they receive.
		LOG.debug("onReceiveDevReply");
		
	}
	/**
	 * 友盟反馈回调函数
	 */
	@Override
	public void onSendUserReply(List<Reply> userReplies) {
		LOG.debug("onSendUserReply");
		
	}
}
