/*
 * Hosts the side-menu container and manages connections tied to its visible lifetime. onCreate
 * turns each entry of the Menu_items string array into a MenuItem with an optional launch Intent,
 * then hands them to a MenuView along with the screen size and a start page. That MenuView is kept
 * in a static field, so the static helpers below work only after onCreate has run. onResume starts
 * a background socket connection when none is live, broadcasts GPS on, binds the GPS service and
 * registers a connectivity receiver; onStop broadcasts GPS off, unbinds and unregisters. The Back
 * and Menu keys move the view between its menu page (0) and content page (1).
 */
package com.dalretia.pandabus.ui;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.protocol.vo.PersonInfo;
import com.dalretia.pandabus.socket.SocketClient;
import com.dalretia.pandabus.ui.broadcaseReceiver.ConnectivityChangedReceiver;
import com.dalretia.pandabus.ui.common.AccessTokenKeeper;
import com.dalretia.pandabus.ui.common.ExitAppHandler;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.common.SharedPreferencesUtils;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;
import com.dalretia.pandabus.widget.MenuItem;
import com.dalretia.pandabus.widget.MenuView;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends ActivityGroup implements AdapterView.OnItemClickListener{

	private static final FFLog LOG = FFLog.getLogInstance(MenuActivity.class);
	/**
	 * Set on each onCreate and read by every static helper, so those helpers act on the most
	 * recently created menu view.
	 */
	private static MenuView menuView;
	/**
	 * Holds the result of bindService. onResume clears it first, so each resume tries a fresh
	 * bind.
	 */
	private static boolean isBindService = false;
	/**
	 * Null whenever no connectivity receiver is registered; onStop restores that state.
	 */
	private BroadcastReceiver connectedChangedReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferencesUtils.initSharedPreferencesUtils(this);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;  // 屏幕宽度（像素）
		int height = metric.heightPixels;  // 屏幕高度（像素）
		
		List<MenuItem> menuItem=new ArrayList<MenuItem>();
		Resources res = getResources();
		// Each non-empty entry must contain a colon with text after it. For an entry "A:.X",
		// menu[0] is "A" and menu[1] is ".X", giving component <package>.X. An entry "A" or "A:"
		// yields a one-element array (split drops trailing empty strings), and then menu[1] is out
		// of bounds.
		String[] items = res.getStringArray(R.array.Menu_items);
		String mPackage=MenuActivity.this.getPackageName(); 
		PersonInfo personInfo = AccessTokenKeeper.readPersonInfo(MenuActivity.this);
		// The same "param" bundle from the launching intent is forwarded to every menu item's
		// intent.
		Bundle bundle = MenuActivity.this.getIntent().getBundleExtra("param");
		for(int i=0;i<items.length;i++){
			Intent intent = new Intent();
			intent.putExtra("param", bundle);
			String title = "";
			// Three outcomes: an empty entry gets title "Empty" and no intent; a second part of ""
			// or "null" keeps the title but has no intent; anything else gets an intent.
			if (!"".equals(items[i])){
				String menu[] = items[i].split(":");
				title = menu[0];
				if (!"".equals(menu[1]) && !"null".equals(menu[1])) {
					// 已登录时第一项显示用户名并打开个人信息页面
					if (i == 0 && personInfo != null) {
						// Only index 0, and only when a saved PersonInfo exists, replaces the
						// resource title.
						title = personInfo.getUserName();
						intent.setComponent(new ComponentName(mPackage,mPackage+".PersonalInfoActivity"));
					} else {
						intent.setComponent(new ComponentName(mPackage,mPackage+menu[1]));
					}
				} else {
					intent = null;
				}
			}else {
				title = "Empty";
				intent = null;
			}
			MenuItem item = new MenuItem(title,intent);
			menuItem.add(item);
		}
		// Falls back to 1 when the caller supplied no defaultPage extra.
		int act = getIntent().getIntExtra("defaultPage", 1);
		ActivitysEnum actEnum = ActivitysEnum.valueOf(act);
		menuView = new MenuView(this,width,height,menuItem,actEnum);
		menuView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));// 设置宽高
		menuView.setPadding(0, 0, 0, 0); // 设置左和右panel的间距
		setContentView(menuView);
		
		// umeng update
		UmengUpdateAgent.update(this);
	}
	public static MenuView getMenuViewInstance(){
		return menuView;
	}
	public static void showContentView(){
		menuView.showContentPage();
	}
	public static void hideContentView(){
		menuView.hideContentPage();
	}
	/**
	 * 供其他页面调用跳转方法
	 */
	public static void jumpToPage (ActivitysEnum act) {
		// Simulates a tap on the menu row at the enum's value, building a fresh row view from the
		// adapter and passing the position as the id too. The list's own click listener then does
		// the navigation.
		int position = act.value();
		MenuView.lv_menu.performItemClick(MenuView.lv_menu.getAdapter().getView(position, null, null), position,
				position);
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true for a first Back press, meaning the key is consumed here.
		boolean retVal = true;
		// Held Back repeats have a count above zero and fall through to the default handling at
		// the final else.
		if(keyCode ==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ){ //监控/拦截/屏蔽返回键
			if (menuView != null && menuView.getCurrentPage() == 0) {
				//如果menu显示，隐藏menu
				menuView.snapToScreen(1);
			} else {
				LOG.info("base list activity dialog show");
				exitApp();
			}
		}else if (keyCode == KeyEvent.KEYCODE_MENU ){
			// Toggles by the static currentPage: 0 goes to 1, any other page goes to 0. The key is
			// then still passed to the default handler, whose result is returned.
			getMenuViewInstance().snapToScreen(MenuView.currentPage == 0?
					1:0);
			retVal = super.onKeyDown(keyCode, event);
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}
	/**
	 * 退出应用
	 */
	private void exitApp() {
		// The handler is given this activity before exiting.
		ExitAppHandler.setActivity(MenuActivity.this);
		ExitAppHandler.exitApp();
	}
	@Override
	protected void onResume() {
		if(Session.isHome)
			Session.isHome = false;
		// Cleared so StartAndBindService below binds again on this resume.
		isBindService = false;
		SocketClient sc = SocketClient.getSocketClient();
		if (sc == null || !sc.isConnect()) {
			LOG.info("socket is closed,start connect to server");
			// 开启子线程进行网络连接，以免ANR
			new InitSocketConnection().execute("");
		}
		LOG.info("menu activity onResume");	
		// Paired with the "off" broadcast in onStop, so GPS-status listeners see on exactly while
		// this activity is started.
		Intent i=new Intent("com.pandabus.gps");
		i.putExtra("gpsStatus", "on");
		sendBroadcast(i);
		
        StartAndBindService();
        
        super.onResume();
        // Registered on a resume after onStop, which unregisters it and clears the field; a resume
        // after a pause alone keeps the one registered.
        if (connectedChangedReceiver == null) {
            IntentFilter intentfilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);  
            connectedChangedReceiver = new ConnectivityChangedReceiver();//实例化BroadcastReceiver对象  
            this.registerReceiver(connectedChangedReceiver, intentfilter);//注册广播接收器  
        }
	}
	/**
	 * The string argument is ignored and the result is always null; the task runs only for its
	 * side effect of connecting.
	 */
	private class InitSocketConnection extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			// 后台链接socket方法
			Session.connectSocket(MenuActivity.this);
			
			return null;
		}
		
	}
	
	private void StartAndBindService() {
        // Bind to GPS Service
        Intent i = new Intent(
        		"com.dalretia.pandabus.ui.map.GpsLoggingService");

		// When no shared GPS connection exists, no bind happens and the flag stays false.
		if (!isBindService) {
			LOG.info("StartAndBindService - binding now");
			if (Session.gpsServiceConnection != null)
				isBindService = MenuActivity.this.bindService(i, Session.gpsServiceConnection, 
						Context.BIND_AUTO_CREATE);
		}
    }
	/**
	 * Any exception from unbinding is swallowed, and the flag is cleared either way so later calls
	 * do nothing.
	 */
	private void StopAndUnbindServiceIfRequired() {
		LOG.info("MenuActivity.StopAndUnbindServiceIfRequired" + isBindService);
		if (isBindService) {
			try {
				MenuActivity.this.unbindService(Session.gpsServiceConnection);
				isBindService = false;
			} 
			catch (Exception e) {
				isBindService = false;
			}
		}
	}
	@Override
	protected void onPause() {
		LOG.info("menu activity onPause");	
		super.onPause();
	}
	@Override
	protected void onStop() {
		LOG.info("menu activity onStop");
		Intent i=new Intent("com.pandabus.gps");
		i.putExtra("gpsStatus", "off");
		sendBroadcast(i);
		
		StopAndUnbindServiceIfRequired();
		if(connectedChangedReceiver != null){
        	this.unregisterReceiver(connectedChangedReceiver);
        }
		// Nulled after unregistering so the next onResume registers a new receiver.
		connectedChangedReceiver =null;
		super.onStop();
	}
	/**
	 * Both login helpers delegate to MenuView's static methods and need no instance of this
	 * activity.
	 */
	public static void updateLoginInfo(String userName){
		MenuView.refreshLoginInfo(userName,"");
	}
	public static void resetLoginInfo(Context context){
		MenuView.resetLoginInfo(context);
	}
}
