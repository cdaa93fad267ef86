/*
 * Launch screen that connects the socket on a background thread, then opens the help screen on
 * first launch or the main screen on later launches. onCreate finishes at once if the intent was
 * brought to front, and otherwise sets up notifications, preferences and a display scale factor in
 * Session. The first onResume that passes both the network and GPS checks starts LoadRunnable.
 * After its connect attempt, LoadRunnable posts START_APP to refreshHandler even when that attempt
 * threw an exception. The handler starts the city pinyin map, chooses the next screen from the
 * "isFirstOpen" preference, and finishes.
 */
package com.dalretia.pandabus.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import cn.jpush.android.api.InstrumentedActivity;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.dalretia.pandabus.helper.JourneyPlannerHelper;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.ui.common.CheckGpsSetting;
import com.dalretia.pandabus.ui.common.HanYuPInYinUtils;
import com.dalretia.pandabus.ui.common.NetworkUtils;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.common.STATIC;
import com.dalretia.pandabus.ui.common.SharedPreferencesUtils;
import com.dalretia.pandabus.ui.common.Utils;
import com.dalretia.pandabus.ui.enums.AppErrorEnum;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * splash 页面
 * 
 */
public class SplashActivity extends InstrumentedActivity {

	static final FFLog LOG = FFLog.getLogInstance(SplashActivity.class);
	/**
	 * 堆大小 6M
	 */
	private static final int HEAP_SIZE = 6291456;
	/**
	 * 堆利用率 0.75
	 */
	private static final float TARGET_HEAP_UTILIZATION = 0.75F;
	
	/**
	 * Reference screen used by calculatePercent to scale layouts on other screens.
	 */
	private final int STANDARD_HEIGHT=1280;//标准的高度1280
	private final int STANDARD_WIDTH=720;//标准的宽度720
	private final float STANDARD_DENSITY=2F;//标准的密度2
	
	/**
	 * Kept so checkNetwork does not stack a second dialog and onPause can dismiss it.
	 */
	private AlertDialog settingDialog;//网络错误提示框

	public static NotificationManager nm;

	/**
	 * 提交启动
	 */
	private int START_APP = 0;

	/**
	 * 有错误提示
	 */
	private int SHOW_ERROR = 1;

	/** Set once the connection thread has started, so a later resume does not start another. */
	private boolean loadStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.splash);
		super.onCreate(savedInstanceState);
		// 打印IMEI
		LOG.debug(Utils.getImei(this));

		// A launch that only brings an existing task forward closes the splash without any setup.
		if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			LOG.trace("app is running, finish!!!!!!!!!");
			finish();

		} else {
			LOG.trace("pandabus splash activity start!!!!!!");
			LOG.trace("Channel:" + Utils.getMetaValue(this, "UMENG_CHANNEL"));
			nm = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
			// Must run before refreshHandler reads or saves the "isFirstOpen" preference.
			SharedPreferencesUtils.initSharedPreferencesUtils(this);
			//计算手机实际比例
			this.calculatePercent();
		}

	}

	@Override
	protected void onResume() {
		Session.currentActivity = this;
		// With no network, nothing is loaded and the dialog is shown, and the next resume checks
		// again.
		if (checkNetwork()) {
			// The GPS check runs on every resume, even after loading has started, because it is
			// evaluated before loadStarted.
			if (openGPSSettings() && !loadStarted) {
				// Only the first qualifying onResume starts the connection thread.
				loadStarted = true;
				new Thread(new LoadRunnable()).start();
			}
			// 加载语音包
			JourneyPlannerHelper.registerSpeecher(this);
		}
		/**
		 * 友盟统计
		 */
		initUmeng();
		this.clearNotification();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 初始化umeng
	 */
	private void initUmeng() {
		MobclickAgent.setDebugMode(false); // 缺省为关闭
		MobclickAgent.setAutoLocation(true);
		MobclickAgent.setSessionContinueMillis(30000L); // 设置两次启动程序间隔的毫秒数为30秒
		MobclickAgent.updateOnlineConfig(this);
	}

	@Override
	public void onPause() {
		// Dismissing on pause stops the dialog from outliving this screen.
		if (settingDialog != null && settingDialog.isShowing()) {
			settingDialog.dismiss();
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 检测网络是否联通 */
	private boolean checkNetwork() {
		boolean isNetworkOnLine = NetworkUtils.isNetworkActive(this);
		LOG.trace("net work--->>>" + isNetworkOnLine);
		if (!isNetworkOnLine) {
			// A new dialog is created only when none is currently showing.
			if (settingDialog == null || !settingDialog.isShowing()) {
				settingDialog = NetworkUtils.showNetworkErrorDialog(this, this);
			}
		}
		return isNetworkOnLine;
	}

	/** 检测是否打开GPS */
	private boolean openGPSSettings() {

		CheckGpsSetting checkGps = new CheckGpsSetting(this);
		return checkGps.checkSetting();
	}

	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any other what value takes the error branch, but only START_APP is sent here.
			if (msg.what == START_APP) {
				matchCityPinyin();
				// The "y" default makes a missing key count as a first open.
				String isFirst = SharedPreferencesUtils.getPreferencesString(SplashActivity.this, "isFirstOpen", "y");
				LOG.trace("isFirstOpen+"+isFirst);
				Intent intent;
				if (isFirst!=null&&!isFirst.equals("y")) {
					LOG.debug("not isFirstOpen");
					Session.isFirstOpen=false;
					
					intent = new Intent(SplashActivity.this,
							MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}else{
					// The shortcut is created only on first open, and only if the launcher query
					// finds no shortcut with the app name.
					if(!hasShortcut()){
						createLauncher();
					}
					// Saved before the help screen starts, so the next launch goes to
					// MainActivity.
					SharedPreferencesUtils.savePreferences("isFirstOpen", "n");
					intent = new Intent(SplashActivity.this,
							HelpActivity.class);
					Session.isFirstOpen=true;
					LOG.debug("is isFirstOpen");
				}
				startActivity(intent);
				finish(); 
				
			} else {
				
				// A failed connection shows the timeout error page.
				if (!Session.socketClient.isConnect()) {
					showErrorPage(getString(R.string.connect_timeout),
							AppErrorEnum.CONNECT_TIMEOUT);
				} 
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * 连接Socket.
	 */
	private class LoadRunnable implements Runnable {

		public LoadRunnable() {
		}

		@Override
		public void run() {
			try {
				// Prepares a Looper for this plain worker thread before the socket connect.
				Looper.prepare();
				Session.connectSocket(SplashActivity.this);
				// Delays START_APP by at least one second after the connect returns.
				Thread.sleep(1000);

			} catch (Exception e) {
				LOG.error("main get socket connection error:" + e.getMessage(),
						e);
			}
			// This is sent even when connecting threw, so the handler still moves on to the next
			// screen.
			refreshHandler.sendEmptyMessage(START_APP);
		}
	}

	/** 把城市列表 汉子转换为pinyin */
	private void matchCityPinyin() {
		// The city list is read here on the handler's thread, and the pinyin conversion runs on a
		// daemon thread, so Session.citiesPinyin fills in after the next screen has started.
		OfflineMapManager om = new OfflineMapManager(this, null);
		final List<OfflineMapCity> cities = om.getOfflineMapCityList();
		Thread offlineTh = new Thread(new Runnable() {
			@Override
			public void run() {
				for (OfflineMapCity city : cities) {
					Session.citiesPinyin.put(city.getCity(),
							HanYuPInYinUtils.getPinyin(city.getCity()));
				}
			}
		});
		// As a daemon, this thread does not keep the process alive.
		offlineTh.setDaemon(true);
		offlineTh.start();
	}

	/** 显示错误页面. */
	void showErrorPage(String msg, AppErrorEnum type) {
		Intent intent = new Intent(this, ErrorActivity.class);
		intent.putExtra("msg", msg);
		intent.putExtra("type", type.value());
		startActivity(intent);
		finish();
	}

	/**
	 * 创建快捷方式
	 */
	void createLauncher() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的标题
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortcut.putExtra("duplicate", false); // 不允许重复创建

		// 指定当前的Activity为快捷方式启动的对象
		ComponentName comp = new ComponentName(this
				.getApplicationContext(), SplashActivity.class);
		// 设置快捷方式的Intent
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				new Intent(Intent.ACTION_MAIN).setComponent(comp));
		// 快捷方式的图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		// 发送广播
		sendBroadcast(shortcut);
	}


	/** 判断是否已经安装快捷方式 */
	boolean hasShortcut() {
		boolean isInstallShortcut = false;
		final ContentResolver cr = getContentResolver();

		// Queries the launcher's favorites for a row whose title equals the trimmed app name.
		final Uri CONTENT_URI = Uri
				.parse("content://com.android.launcher.settings/favorites?notify=true");

		Cursor c = cr.query(CONTENT_URI, new String[] { "title", "iconResource" },
				"title=?", new String[] { getString(R.string.app_name).trim() }, null);
		// Any matching row counts as installed, and the cursor is closed either way.
		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}
		if (c != null) {
			c.close();
		}

		return isInstallShortcut;

	}

	/**
	 * 清除系统中前一次登陆通过的Notification
	 */
	private void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes the notification with STATIC.NOTIFICATION_ID left over from an earlier run.
		notificationManager.cancel(STATIC.NOTIFICATION_ID);
	}

	/** 屏蔽返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the first back press so the splash cannot be left while loading.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 计算百分比
	 */
	private void calculatePercent() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heightPixels = dm.heightPixels;
		int widthPixels = dm.widthPixels;
		// At exactly 720x1280 with density 2 the scale is 2/2 = 1.0.
		if (heightPixels == STANDARD_HEIGHT&&widthPixels==STANDARD_WIDTH) {
			//高度和屏宽相同 不需要任何比例
			Session.setPercent(dm.density/STANDARD_DENSITY);
		}else{
			// Example: 480x800 at density 1.5 gives width 0.667 and height 0.625, and the larger
			// value is kept.
			float widthPercent=widthPixels*1f/STANDARD_WIDTH;
			float heightPercent=heightPixels*1f/STANDARD_HEIGHT;
			widthPercent=(widthPercent>=heightPercent? widthPercent:heightPercent); 
			//重新计算
			Session.setPercent(widthPercent/(dm.density/STANDARD_DENSITY));
			
		}
	}

}
