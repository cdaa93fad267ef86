/*
 * onCreate registers the status receiver and starts updates; onStartCommand with a cityCode loads
 * the alarm set. Each fix then flows through onLocationChanged to Session, the preferences, the
 * static client and checkAlarms, and checkAlarms hands near stops to fireAlarm. Location updates
 * arrive on the main looper, and the receiver and lifecycle callbacks also run on the main thread.
 * So alarmStops is read and written without locking, which holds only while getAlarmStops is also
 * called from the main thread.
 */
package com.dalretia.pandabus.ui;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.SparseArray;

import com.amap.api.location.AMapLocation;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.ui.common.STATIC;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.db.AlarmMgmtDbUtils;
import com.dalretia.pandabus.ui.vo.AlarmStop;

/**
 * The app's location source. Fixes from the GPS and network providers go to the client as
 * AMapLocation (city unset) on the main thread, become Session.gpsLocation and the last known
 * location, and fire the open get-off alarms (type 0) whose stop is near.
 */
public class GpsLocationService extends Service implements LocationListener {
	private static final FFLog LOG = FFLog.getLogInstance(GpsLocationService.class);

	/** Routed by the manifest to ArriveAlarmReceiver, with the String extra "stopName". */
	public static final String ARRIVE_ALARM_ACTION = "com.dalretia.pandabus.arrive.alarm";
	/** Sent by MenuActivity with "gpsStatus" "on" (resumed) or "off" (stopped). */
	private static final String GPS_STATUS_ACTION = "com.pandabus.gps";
	/** A get-off alarm fires once a fix is this close to its stop, in metres. */
	private static final float ALARM_DISTANCE = 300;

	private static GpsLocationServiceClient client;

	private final IBinder binder = new GpsLoggingBinder();
	private LocationManager locationManager;
	// Open get-off alarms by stopId; each one is dropped when it fires.
	private SparseArray<AlarmStop> alarmStops = new SparseArray<AlarmStop>();

	public class GpsLoggingBinder extends Binder {
		public GpsLocationService getService() {
			return GpsLocationService.this;
		}
	}

	/**
	 * client is static, so it can be set before the service starts and is shared by every service
	 * instance. A later call replaces the earlier client, and null stops the reports.
	 */
	public static void SetServiceClient(GpsLocationServiceClient serviceClient) {
		client = serviceClient;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		registerReceiver(gpsStatusReceiver, new IntentFilter(GPS_STATUS_ACTION));
		startUpdates();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An intent without cityCode keeps the current alarm set. After a START_STICKY restart the
		// intent is null, so alarmStops stays empty until the next start that carries a cityCode.
		if (intent != null && intent.getStringExtra("cityCode") != null)
			getAlarmStops(intent.getStringExtra("cityCode"));
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Undoes both registrations made in onCreate, so no receiver or location request outlives
		// the service.
		unregisterReceiver(gpsStatusReceiver);
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	/**
	 * (Re)loads the open get-off alarms of the city; updates keep running while there are any.
	 */
	public void getAlarmStops(String cityCode) {
		AlarmMgmtDbUtils alarmDB = new AlarmMgmtDbUtils(this);
		// Replaces the whole set rather than merging into it.
		alarmStops = alarmDB.getOffBusOpenAlarmStop(cityCode);
		alarmDB.closeConnection();
		LOG.info("get-off alarms:" + alarmStops.size());
		// An empty set does not remove updates here; they stop only when an "off" broadcast
		// arrives while no alarms are left.
		if (alarmStops.size() > 0)
			startUpdates();
	}

	// Every fix the providers give: no minimum time or distance.
	private void startUpdates() {
		// Requesting a provider that the device lacks throws IllegalArgumentException, hence the
		// check. Requesting again with the same listener replaces the earlier request, so repeated
		// calls leave one request per provider.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.getAllProviders().contains(provider))
				locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
		}
	}

	// Updates pause while the app is in the background unless get-off alarms need them.
	private final BroadcastReceiver gpsStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any value other than "off", including a missing extra, starts updates.
			if (!"off".equals(intent.getStringExtra("gpsStatus")))
				startUpdates();
			else if (alarmStops.size() == 0)
				locationManager.removeUpdates(GpsLocationService.this);
		}
	};

	@Override
	public void onLocationChanged(Location location) {
		// The same AMapLocation object goes to Session, the client and checkAlarms.
		AMapLocation fix = new AMapLocation(location.getProvider());
		fix.set(location);
		Session.gpsLocation = fix;
		Session.gpsLocated = true;
		// commit writes synchronously on the main thread for every fix; both coordinates are
		// stored as strings.
		getSharedPreferences(STATIC.LAST_KNOW_LOCATION, Context.MODE_PRIVATE).edit()
				.putString(STATIC.LAST_KNOW_LOCATION_LAT, String.valueOf(fix.getLatitude()))
				.putString(STATIC.LAST_KNOW_LOCATION_LNG, String.valueOf(fix.getLongitude()))
				.commit();
		if (client != null) {
			client.OnLocationUpdate(fix);
			Bundle extras = location.getExtras();
			// The satellite count is reported only when the provider puts it in the fix's extras,
			// which the network provider may not do.
			if (extras != null && extras.containsKey("satellites"))
				client.OnSatelliteCount(extras.getInt("satellites"));
		}
		checkAlarms(fix);
	}

	private void checkAlarms(Location fix) {
		float[] distance = new float[1];
		// The loop runs backwards so that removeAt(i) shifts only the entries already visited.
		// With three alarms, removing index 2 leaves indexes 0 and 1 unchanged for the next steps.
		for (int i = alarmStops.size() - 1; i >= 0; i--) {
			AlarmStop as = alarmStops.valueAt(i);
			Location.distanceBetween(fix.getLatitude(), fix.getLongitude(),
					as.getLatitude(), as.getLongitude(), distance);
			// A stop 250 m away fires and one 301 m away does not. The alarm is removed before
			// firing, so each one fires at most once per loaded set.
			if (distance[0] <= ALARM_DISTANCE) {
				alarmStops.removeAt(i);
				fireAlarm(as);
			}
		}
	}

	/**
	 * Switches the alarm off like RealTimeArriveAlarmReceiver does, then shows the arrival alarm.
	 */
	private void fireAlarm(AlarmStop as) {
		LOG.info("arrive at:" + as.getStopName());
		AlarmMgmtDbUtils alarmDB = new AlarmMgmtDbUtils(this);
		// The alarm is switched off in the database before the broadcasts go out.
		alarmDB.update(false, as.getStopId(), as.getCityCode());
		alarmDB.closeConnection();

		// The callback broadcast carries the stopId, so listeners can mark that alarm as done.
		Intent callback = new Intent(STATIC.ALARM_CALLBACK_ACTION);
		callback.putExtra("stopId", as.getStopId());
		sendBroadcast(callback);

		Intent arrive = new Intent(ARRIVE_ALARM_ACTION);
		arrive.putExtra("stopName", as.getStopName());
		sendBroadcast(arrive);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
