/*
 * Base screen for the app's plain activities. In onCreate it first measures the display, then
 * calls the subclass hooks initialVariable, findViews and setClickListener in that order. The menu
 * button, the hardware menu key and the back key all drive the shared MenuView obtained from
 * MenuActivity, snapping it between pages 0 and 1. While needed, they lay a transparent mask over
 * the layout rl. Receivers come in pairs: the home-key receiver lives from onCreate to onDestroy,
 * and the menu receiver from onResume to onPause. Each resume also starts a background socket
 * connect when no connection is up.
 */
package com.dalretia.pandabus.ui;

import android.app.Activity;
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

public abstract class BaseActivity extends Activity implements View.OnClickListener{
	private static final FFLog LOG=FFLog.getLogInstance(BaseActivity.class);
	protected float density;
	protected float densityDpi;
	protected int screenHeight;
	protected int screenWidth;
	protected int windowHeight;
	protected float dpiRatio;
	protected MenuView.OnMenuButtonCliekListener menuListener;
	protected Button menuButton;
	protected Button backButton;
	RelativeLayout rl;
	View maskView;
	HomeKeyEventBroadCastReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		// getDimension already returns pixels, so an 800 px screen with a 48.0 px title bar gives
		// windowHeight 752; the int cast drops any fraction.
		windowHeight = screenHeight - (int)getResources().getDimension(R.dimen.titlebar_height);
		screenWidth = dm.widthPixels;
		density = dm.density;
		densityDpi = dm.densityDpi;
		
		// The hooks run after the metrics are filled and before super.onCreate, so subclasses can
		// read screenWidth, windowHeight and density while building their views.
		initialVariable();
		findViews();
		setClickListener();
		receiver = new HomeKeyEventBroadCastReceiver();
		// Listens for the broadcast Android sends when system dialogs are dismissed; it is
		// unregistered only in onDestroy, so it stays active for the activity's whole life.
		this.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * When another component broadcasts the menu click action, the current mask is taken off rl;
	 * since it is registered only while resumed, broadcasts during pause are not seen.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(rl != null) {
				rl.removeView(maskView);
			}
		}
	};
	protected abstract void setClickListener();

	protected abstract void findViews();

	protected abstract void initialVariable();
	
	@Override
	protected void onResume() {
		LOG.error("Base activity onResume");
		// Clears the shared home flag whenever an activity of this kind comes back to the
		// foreground.
		if(Session.isHome) {
			Session.isHome = false;
		}
		// Must stay paired with the unregister in onPause, because Android throws when a receiver
		// that is not registered is unregistered.
		registerReceiver(broadcastReceiver, new IntentFilter("com.pandabus.menu.clickself"));
		//初始化长连
		SocketClient socketClient = SocketClient.getSocketClient();
		// A null client counts as disconnected; the connect runs in an AsyncTask so the network
		// work stays off the UI thread.
		if(socketClient == null || !socketClient.isConnect()) {
			LOG.info("socket is closed,start connect to server");
			new InitSocketConnection().execute("");
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		unregisterReceiver(broadcastReceiver);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	/**
	 * Wires only the menu toggle, with no listener and no layout, so clicks flip the menu page but
	 * add no mask unless rl was set elsewhere.
	 */
	void addMenuButton() {
		menuButton = (Button) findViewById(R.id.bt_menu);
		menuButton.setOnClickListener(new onButtonClick());	
	}
	
	void hideMenuButton() {
		menuButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * A mainLayoutID of 0 leaves rl as it was, which keeps the mask logic off when rl was never
	 * set.
	 */
	void addMenuButton(MenuView.OnMenuButtonCliekListener listener, int mainLayoutID) {
		menuButton = (Button) findViewById(R.id.bt_menu);
		menuButton.setOnClickListener(new onButtonClick());	
		menuListener = listener;
		if(mainLayoutID != 0) {
			rl = (RelativeLayout)findViewById(mainLayoutID);
		}
	}
	void addBackButton(View.OnClickListener onClickListener) {
		backButton = (Button) findViewById(R.id.bt_back);
		backButton.setOnClickListener(onClickListener);
	}
	/**
	 * Acts only on the bt_menu view: notifies menuListener, masks rl, flips the menu page and then
	 * hides the soft keyboard.
	 */
	class onButtonClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.bt_menu){
				if(BaseActivity.this.menuListener != null) {
					menuListener.onMenuClick(BaseActivity.this);
				}
				if(rl != null) {
					// transparent overlay that closes the menu when touched
					maskView = new View(BaseActivity.this);
					maskView.setBackgroundResource(android.R.color.transparent);
					maskView.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_UP) {
								if(rl != null) {
									
									rl.removeView(maskView);
									rl.setFocusable(true);
									rl.setFocusableInTouchMode(true);
									rl.requestFocus();
								}
								MenuActivity.getMenuViewInstance().snapToScreen(1);
							}
							// Returning true consumes every touch, so views under the mask get
							// none while it covers rl.
							return true;
						}
					});
					if(rl != null) {
						rl.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					}
				}
				// Flips the page: if MenuView.currentPage is 0 the target is 1, any other value
				// gives 0.
				int currentPage = MenuView.currentPage == 0 ? 1 : 0;
				MenuActivity.getMenuViewInstance().snapToScreen(currentPage);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				View editView = getCurrentFocus();
				// Hides the keyboard only when the focused view is an EditText, using that view's
				// window token.
				if(imm.isActive() && editView != null && editView instanceof EditText){
					editView.findFocus();
					imm.hideSoftInputFromWindow(editView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true marks back and menu keys as handled; any other key is passed to the platform.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Back on page 0 moves the menu to page 1; on any other page, or when no menu view
			// exists, it starts the exit flow instead.
			if(MenuActivity.getMenuViewInstance()!= null && MenuActivity.getMenuViewInstance().getCurrentPage()==0){
				MenuActivity.getMenuViewInstance().snapToScreen(1);
			}else{
				LOG.info("base list activity dialog show");
				exitApp();				
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if(rl != null) {
				// Removing the previous mask first keeps repeated menu presses from stacking
				// overlays in rl.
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
			// When the flip goes from page 0 to 1, the mask just added is removed at once and
			// focus returns to rl, so the overlay only stays when the target page is 0.
			if(MenuView.currentPage == 0) {
				if(rl != null) {
					rl.removeView(maskView);
					rl.setFocusable(true);
					rl.setFocusableInTouchMode(true);
					rl.requestFocus();
				}
			}
			MenuView menu = MenuActivity.getMenuViewInstance();
			if (menu != null) {
				menu.snapToScreen(currentPage);
			}
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	
	/**
	 * ExitAppHandler must be given this activity before exitApp runs.
	 */
	private void exitApp() {
		ExitAppHandler.setActivity(this);
		ExitAppHandler.exitApp();
	}
	
	/**
	 * Both finders apply the shared Session.face typeface before returning; the cast is unchecked,
	 * so the id must name a TextView.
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
	 * Only the background step is used; the result is always null and no progress is reported.
	 */
	private class InitSocketConnection extends AsyncTask<String, Integer, String> {

		public InitSocketConnection() {
		}
		
		@Override
		protected String doInBackground(String... params) {
			Session.connectSocket(BaseActivity.this);
			return null;
		}
	}
}
