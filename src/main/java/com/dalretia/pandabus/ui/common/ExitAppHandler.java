/*
 * Holds the current activity statically and runs the app's exit flow from it. exitApp shows a
 * confirmation dialog. On confirm it checks for a scheduled real-time alarm or for open off-bus
 * alarm stops in the current city. It then either asks whether to keep alarms running or exits
 * outright. doExitApp tears down the session, service and socket before ending the process.
 */
package com.dalretia.pandabus.ui.common;

import android.app.Activity;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.SplashActivity;
import com.dalretia.pandabus.ui.db.AlarmMgmtDbUtils;
import com.dalretia.pandabus.ui.vo.AlarmStop;
import com.dalretia.pandabus.widget.BaseDialog;
import com.dalretia.pandabus.widget.ExitDialog;
import com.umeng.analytics.MobclickAgent;

public class ExitAppHandler {

	/**
	 * Must be set through setActivity before exitApp is called; while it is null, exitApp does
	 * nothing.
	 */
	static Activity activity;
	static boolean isExit = false;
	static boolean hasTask = false;

	public static void setActivity(Activity a) {
		activity = a;
	}

	public static void exitApp() {
		if (activity != null) {

			final ExitDialog dialog = new ExitDialog(activity);
			dialog.setDialogListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a view tagged y continues the exit; any other click just closes the
					// dialog.
					if ("y".equals(v.getTag())) {
						SparseArray<AlarmStop> alarmStop = null;
						// The alarm database is read only when a current city is known and the
						// user is in it; the connection is closed right after the query.
						if(Session.isInCurrentCity && Session.currentCity !=null){
							AlarmMgmtDbUtils alarmDB = new AlarmMgmtDbUtils(activity);
							alarmStop = alarmDB.getOffBusOpenAlarmStop(Session.currentCity.getCityCode());
							alarmDB.closeConnection();
						}
						
						if (RealAlarmMonitor.getMonitor().isSchedule() || (alarmStop != null && alarmStop.size()>0)) {
							showConfirmRunOnBgDialog();
						} else {
							doExitApp();
						}

					}

					dialog.dismiss();
				}
			});
			dialog.show();

		}
	}

	static void doExitApp() {
		// Preferences and analytics are handled first because the process ends at the close of
		// this method.
		SharedPreferencesUtils.initSharedPreferencesUtils(activity);
		SharedPreferencesUtils.savePreferences("CityChanged", false);
		MobclickAgent.onEventEnd(activity, "AppUseTime");
		MobclickAgent.onKillProcess(activity);

		if (SplashActivity.nm != null) {
			SplashActivity.nm.cancelAll();
		}

		Session.stopService(activity);
		Session.closeSocketConnection(activity);
		Session.isRestoreFromBackend = false;
		Session.gpsLocated = false;
		Utils.finishActivity();

		// finishActivity leaves the process alive; a full exit ends it here.
		System.exit(0);
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

	private static void showConfirmRunOnBgDialog() {
		// Posts the dialog to the activity's UI thread, since dialogs must be created and shown
		// there.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final BaseDialog dialog = new BaseDialog(activity,
						R.style.myDialog, activity.getResources().getString(
								R.string.exit_app_keep_alarm_run));
				dialog.setConfirmDialog(new FeedBackListener<Object>() {
					@Override
					public void invoke(Object feedBack) {
						doExitApp();
					}
				}, activity.getResources().getString(R.string.exit_all))
						.setCancelDialog(new FeedBackListener<Object>() {
							@Override
							public void invoke(Object feedBack) {
								// Keeping alarms finishes the activities but leaves the location
								// service and a status-bar notification in place, without killing
								// the process.
								MobclickAgent.onEventEnd(activity,
										"AppUseTime");
								Utils.showNotificationOnStatusBar(activity);
								Session.tellGpsServiceAlarm();
								// started, the GPS service outlives the pages' bindings
								Session.startLocationService(activity);
								dialog.dismiss();
								Utils.finishActivity();
							}
						},
								activity.getResources().getString(
										R.string.keep_alarm_run))
						.setDialogCancelable(false);

				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.show();
			}
		});
	}
}
