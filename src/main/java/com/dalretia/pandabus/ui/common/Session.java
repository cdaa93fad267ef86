/*
 * An Application subclass whose static fields hold process-wide shared state: the current, home
 * and GPS cities, locations, the socket client, route and walk path caches, the tracked activities
 * and many flags. onCreate sets up push messaging, analytics and the shared typeface, and copies
 * the logo asset to internal storage. Static helpers connect and close the socket client and start
 * or stop the GPS logging service through an action intent. None of the static fields is
 * synchronized, and only voiceConnected is volatile.
 */
package com.dalretia.pandabus.ui.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseArray;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.WalkRouteResult;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.protocol.utils.FFLogConfig;
import com.dalretia.pandabus.protocol.vo.NearbyStopInfo;
import com.dalretia.pandabus.protocol.vo.Route;
import com.dalretia.pandabus.socket.SocketClient;
import com.dalretia.pandabus.ui.ErrorActivity;
import com.dalretia.pandabus.ui.GpsLocationService;
import com.dalretia.pandabus.ui.msg.UIMessageHandler;
import com.dalretia.pandabus.ui.vo.SupportCity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Session extends Application {

	private static final FFLog LOG = FFLog.getLogInstance(Session.class);

	public static GpsLocationService gpsLocationService;

	public static List<Map<String, NearbyStopInfo>> nearbyStops;

	public static SocketClient socketClient;

	public static AMapLocation gpsLocation;
	public static SupportCity gpsCity;
	public static ServiceConnection gpsServiceConnection;

	public static Activity currentActivity;
	/**
	 * Activities are added through addActivityInfoList without duplicates. closeErrorActivity
	 * removes them.
	 */
	private static List<Activity> activityList = new LinkedList<Activity>();

	public static AMapLocation currentLocation;
	public static SupportCity currentCity = null;
	public static SupportCity homeCity = null;
	public static boolean isInCurrentCity = true;
	public static SparseArray<Route> routeLineCache = new SparseArray<Route>();
	public static SparseArray<WalkRouteResult> walkPathCache = new SparseArray<WalkRouteResult>();

	public static volatile boolean voiceConnected = false;

	public static boolean gpsServiceStarted = false;

	public static boolean isFirstOpen = false;
	public static boolean isNeedRefreshNearbystop = false;

	public static boolean isNeedCloseSocket = true;

	public static boolean isRestoreFromBackend = false;

	public static boolean gpsLocated = false;
	public static int favStopSize;

	public static boolean fromMain = true;

	public static Map<String, String> citiesPinyin = new HashMap<String, String>();

	public static boolean isHome = false;

	private static Float percent;

	public static void addActivityInfoList(Activity aty) {
		if (!activityList.contains(aty)) {
			activityList.add(aty);
		}
	}

	public static void closeErrorActivity() {
		// The loop stops at the first ErrorActivity it finishes. The break right after the remove
		// keeps the iteration from continuing over a modified list, which would throw
		// ConcurrentModificationException.
		for (Activity ac : activityList) {
			if (ac instanceof ErrorActivity) {
				Log.d("Pandabus", "find error activity find error activity and finish it");
				ac.finish();
				activityList.remove(ac);
				break;
			}
		}
	}

	public static List<Activity> getActivityList() {
		return activityList;
	}

	public static LatLng screenDeviation;
	public static Typeface face;

	public static String LOGO_PATH;

	@Override
	public void onCreate() {
		FFLogConfig.isDebug = false;
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		MobclickAgent.openActivityDurationTrack(true);
		// The typeface is loaded once here and shared through the static face field.
		face = Typeface.createFromAsset(getAssets(), "fonts/Helvetica.ttf");
		initLogoPath();
		super.onCreate();
	}

	public static SocketClient getSocketClient(Context context) {
		return SocketClient.getInstance(context, false);
	}

	public static void closeSocketConnection(Context context) {
		LOG.info("isNeedCloseSocket:" + String.valueOf(isNeedCloseSocket));
		// The socket is closed only if it is connected and isNeedCloseSocket allows it. The flag
		// is then reset to true, so a request to keep the socket open lasts for one call.
		if (Session.socketClient != null && Session.socketClient.isConnect() && isNeedCloseSocket)
			Session.socketClient.close();
		isNeedCloseSocket = true;
	}

	public static void startLocationService(Context context) {
		// Nothing starts without a current city, because the intent carries its city code.
		if (Session.currentCity != null) {
			Intent intent = new Intent("com.dalretia.pandabus.ui.map.GpsLoggingService");
			intent.putExtra("cityCode", Session.currentCity.getCityCode());
			intent.putExtra("startInnerGps", false);
			context.startService(intent);
		}
	}

	public static void tellGpsServiceAlarm() {
		if (Session.currentCity != null && Session.gpsLocationService != null)
			Session.gpsLocationService.getAlarmStops(Session.currentCity.getCityCode());
	}

	public static void stopService(Context context) {
		Intent intent = new Intent("com.dalretia.pandabus.ui.map.GpsLoggingService");
		boolean stopped = context.stopService(intent);
		// The flag is cleared whether or not stopService found a running service.
		Session.gpsServiceStarted = false;
		Session.LOG.info("stop service result:" + stopped);
	}

	public static void connectSocket(Context context) {
		SocketClient socketClient = SocketClient.getInstance(context, false);
		// The handler is registered before connect so that early replies have a callback.
		socketClient.registCallBack(UIMessageHandler.getInstance());
		socketClient.connect();
		Session.socketClient = socketClient;
	}

	@Override
	public void onLowMemory() {
		System.gc();
		super.onLowMemory();
	}

	// copies the bundled logo asset into the app's files directory once
	private void initLogoPath() {
		String folder = this.getFilesDir().getAbsolutePath();
		String logo = "logo.png";
		String logoFile = folder + File.separator + logo;
		File localFile = new File(folder);
		// The files directory is created if missing before the logo is written into it.
		if (!localFile.exists()) {
			localFile.mkdir();
		}

		localFile = new File(logoFile);
		if (!localFile.exists()) {
			InputStream in = null;
			FileOutputStream out = null;
			try {
				in = getAssets().open(logo);
				out = new FileOutputStream(logoFile);
				int count;
				byte[] buffer = new byte[8192];
				// The asset is copied in 8 KB chunks until read returns -1 at the end of the
				// stream.
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				in.close();
				out.close();
				// LOGO_PATH is set only after a full copy. On failure the partial file is deleted
				// so the next launch retries, and LOGO_PATH stays null.
				LOGO_PATH = localFile.getAbsolutePath();
			} catch (IOException ex) {
				Log.e("Pandabus", "write logo image error" + ex.getMessage());
				localFile.delete();
			} finally {
				try {
					if (out != null)
						out.close();
					if (in != null)
						in.close();
				} catch (IOException ex) {
					Log.e("Pandabus", ".FileOutputStream - can not close:");
				}
			}
		} else {
			// An existing file is reused as it is and not copied again.
			LOGO_PATH = logoFile;
		}
	}

	public static Float getPercent() {
		return percent;
	}

	public static void setPercent(Float percent) {
		Session.percent = percent;
	}

}
