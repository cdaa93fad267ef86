/*
 * Base screen for the app's list activities, with the same menu, mask, receiver and socket logic
 * as the plain base activity but built on ListActivity. onCreate measures the display, then runs
 * initialVariable, findViews and setClickListener, registers the home-key receiver and only then
 * calls super.onCreate. Menu clicks and the menu key flip the shared MenuView between pages 0 and
 * 1, covering rl with a touch-eating mask while the menu is shown. Back on page 0 returns to page
 * 1, and otherwise hands off to ExitAppHandler. onResume and onPause register and drop the menu
 * broadcast receiver, and onResume reconnects the socket in the background when needed.
 */
package com.dalretia.pandabus.ui;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.socket.SocketClient;
import com.dalretia.pandabus.ui.broadcaseReceiver.HomeKeyEventBroadCastReceiver;
import com.dalretia.pandabus.ui.common.ExitAppHandler;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.widget.MenuView;

public abstract class BaseListActivity extends ListActivity implements
		View.OnClickListener {
	
	static final FFLog LOG=FFLog.getLogInstance(BaseListActivity.class);
	protected float density;
	protected float densityDpi;
	protected int screenHeight;
	protected int screenWidth;
	protected int windowHeight;
	protected MenuView.OnMenuButtonCliekListener menuListener;
	protected Button menuButton;
	RelativeLayout rl;
	View maskView;
	HomeKeyEventBroadCastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		// The title bar height comes back in pixels as a float; a 1280 px screen with a 72.0 px
		// bar yields windowHeight 1208.
		windowHeight = screenHeight - (int)getResources().getDimension(R.dimen.titlebar_height);
		screenWidth = dm.widthPixels;
		density = dm.density;
		densityDpi = dm.densityDpi;
		
		// The subclass hooks see the measured sizes because they run after the metrics block and
		// before super.onCreate.
		initialVariable();
		findViews();
		setClickListener();
		receiver = new HomeKeyEventBroadCastReceiver();
		// This receiver is released only in onDestroy, so it covers the activity from creation to
		// destruction.
		this.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		
		super.onCreate(savedInstanceState);
	}
	
	
	

	/**
	 * Empty implementation of View.OnClickListener; subclasses override it to handle clicks on
	 * views they register with this activity.
	 */
	@Override
	public void onClick(View v) {

	}

	protected abstract void setClickListener();

	protected abstract void findViews();

	protected abstract void initialVariable();
	
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Balances the registration made in every onResume; skipping either side makes Android
		// throw or leak the receiver.
		unregisterReceiver(broadcastReceiver);
		super.onPause();
	}
	
	void addMenuButton() {
		menuButton = (Button) findViewById(R.id.bt_menu);
		// Unlike BaseActivity, the button is forced visible, undoing any earlier hideMenuButton.
		menuButton.setVisibility(View.VISIBLE);
		menuButton.setOnClickListener(new onMenuButtonClick());
	}
	
	void hideMenuButton() {
		menuButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Forces the button visible, stores the listener and binds rl only for a nonzero layout id, so
	 * passing 0 keeps any earlier rl.
	 */
	void addMenuButton(MenuView.OnMenuButtonCliekListener listener, int mainLayoutID) {
		LOG.debug("add menu button");
		menuButton = (Button) findViewById(R.id.bt_menu);
		menuButton.setVisibility(View.VISIBLE);
		menuButton.setOnClickListener(new onMenuButtonClick());
		menuListener = listener;
		if(mainLayoutID != 0) {
			rl = (RelativeLayout)findViewById(mainLayoutID);
		}
	}
	/**
	 * Takes the mask off rl when the menu click action is broadcast; it is only registered between
	 * onResume and onPause.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(rl != null) {
				rl.removeView(maskView);
			}
		}
	};
	@Override
	protected void onResume() {
		LOG.error("BaseList activity onResume");
		// Resets the shared home flag each time a list screen returns to the foreground.
		if(Session.isHome) {
			Session.isHome = false;
		}
		registerReceiver(broadcastReceiver, new IntentFilter("com.pandabus.menu.clickself"));
		//初始化长连
		SocketClient socketClient = SocketClient.getSocketClient();
		// Starts a background connect when there is no client yet or the client reports it is not
		// connected.
		if(socketClient == null || !socketClient.isConnect()) {
			LOG.info("socket is closed,start connect to server");
			new InitSocketConnection().execute("");
		}
		super.onResume();
	}
	/**
	 * Responds only to bt_menu: informs menuListener, covers rl with a fresh mask, flips the menu
	 * page and hides the keyboard.
	 */
	class onMenuButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bt_menu) {
				if(menuListener != null) {
					menuListener.onMenuClick(BaseListActivity.this);
				}
				
				if (rl != null) {
					// transparent overlay that closes the menu when touched
					maskView = new View(BaseListActivity.this);
					maskView.setBackgroundResource(android.R.color.transparent);
					maskView.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								
								if (rl != null) {
									
									rl.removeView(maskView);
									rl.setFocusable(true);
									rl.setFocusableInTouchMode(true);
									rl.requestFocus();
								}
								MenuActivity.getMenuViewInstance().snapToScreen(1);
							}
							// Consuming every touch keeps the list under the mask from reacting
							// while the menu is open.
							return true;
						}
					});
					if (rl != null) {
						rl.addView(
								maskView,
								new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.FILL_PARENT,
										ViewGroup.LayoutParams.FILL_PARENT));
					}
				}
				// Target page is 1 when the menu is on page 0, and 0 for any other page.
				int currentPage = MenuView.currentPage == 0 ? 1
						: 0;
				MenuActivity.getMenuViewInstance().snapToScreen(currentPage);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				View editView = getCurrentFocus();
				// The keyboard is hidden only if it is active and the focused view is an EditText.
				if (imm.isActive() && editView != null
						&& editView instanceof EditText) {
					editView.findFocus();
					imm.hideSoftInputFromWindow(editView.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu keys report true as handled; every other key gets the platform's default
		// result.
		boolean ret =true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// On page 0 back returns to page 1; on any other page it starts the exit flow.
			if(MenuActivity.getMenuViewInstance().getCurrentPage()==0){
				MenuActivity.getMenuViewInstance().snapToScreen(1);
			}else{
				LOG.info("base list activity dialog show");
				exitApp();				
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if(rl != null) {
				// Dropping the old mask before creating a new one keeps at most one overlay from
				// menu-key presses.
				if(maskView != null) {
					
					rl.removeView(maskView);
				}
				maskView = new View(this);
				maskView.setBackgroundResource(android.R.color.transparent);
				maskView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							
							if (rl != null) {
								
								rl.removeView(maskView);
								rl.setFocusable(true);
								rl.setFocusableInTouchMode(true);
								rl.requestFocus();
							}
							MenuActivity.getMenuViewInstance().snapToScreen(1);
						}
						return true;
					}
				});
				if(rl != null) {
					rl.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				}
			}
			int currentPage = MenuView.currentPage == 0 ? 1 : 0;
			// Going from page 0 to 1, the mask just added is removed again and rl regains focus,
			// so a mask survives only when moving to page 0.
			if(MenuView.currentPage == 0) {
				
				if(rl != null) {
					if(rl != null) {
						rl.removeView(maskView);
						rl.setFocusable(true);
						rl.setFocusableInTouchMode(true);
						rl.requestFocus();
					}
				}
			}
			MenuActivity.getMenuViewInstance().snapToScreen(currentPage);
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * The handler is given this activity first so exitApp acts on it.
	 */
	private void exitApp() {
		ExitAppHandler.setActivity(this);
		ExitAppHandler.exitApp();
	}
	
	/**
	 * Each finder casts without checking and sets the shared Session.face typeface, so the id must
	 * belong to a TextView.
	 */
	TextView findTextViewById(int id){
		TextView tv = (TextView)findViewById(id);
		tv.setTypeface(Session.face);
		return tv;
	}
	TextView findTextViewInflateView(View inflateView,int id){
		TextView tv = (TextView)inflateView.findViewById(id);
		tv.setTypeface(Session.face);
		return tv;
	}
	
	/**
	 * Runs Session.connectSocket off the UI thread; its result is always null and no progress is
	 * published.
	 */
	private class InitSocketConnection extends AsyncTask<String, Integer, String> {

		public InitSocketConnection() {
		}
		
		@Override
		protected String doInBackground(String... params) {
			Session.connectSocket(BaseListActivity.this);
			return null;
		}
	}

}
