/*
 * Follows what happens when the user leaves the app. Back asks for confirmation. Home, simulated
 * by the close-system-dialogs broadcast, stops the GPS service when no alarm is on, and with a
 * get-off alarm stored it posts an ongoing notification instead. Confirming the exit with alarms
 * on brings a second dialog; keeping the alarms finishes every page and starts the GPS service
 * again, and a final fix shows the alarm still fires. gpsStops drains the stopped-service queue,
 * so each call counts only the stops since the previous call, and the steps must run in this
 * order.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.db.AlarmMgmtDbUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Leaving the app: Back asks to exit and, with alarms on, offers to keep them running; Home. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

	/**
	 * The id the running notification is posted under.
	 */
	private static final int RUNNING = 19172439;

	@Test
	public void backAsksToExitAndWithAlarmsOnBackOrHomeKeepsThemRunning() {
		AppHost host = new AppHost();
		MenuActivity menu = Screens.start(host);
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);

		// Back on a menu page asks; Cancel stays
		back(menu, host);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(ask.getWindow().getDecorView()).contains(host.app.getString(R.string.exit_app_message)));
		ask.findViewById(R.id.noButton).performClick();
		// The dialog is closed and the activity is not finishing.
		assertFalse(ask.isShowing() || menu.isFinishing());

		// Home without alarms: no notification, the GPS service is stopped
		home(host);
		assertEquals(0, shadowOf(nm).size());
		// The call also drains the queue, so the count at 561 starts from zero.
		assertTrue(gpsStops(host) > 0);

		// with a get-off alarm on, Home leaves the app running behind a notification
		AlarmMgmtDbUtils db = new AlarmMgmtDbUtils(host.app);
		// Stored straight into the database, not set through the UI.
		db.insertAlarm(GpsLocationServiceTest.getOffAlarmAtZhongshanSquare());
		db.closeConnection();
		home(host);
		assertRunningNotification(host, nm);
		assertEquals(0, gpsStops(host));
		int started = host.gpsStarts; // once per page whose Home receiver is registered
		assertTrue(started > 0);
		// Cleared so the check at 576 sees a notification posted by the exit, not the one from
		// Home.
		nm.cancelAll();

		// Back, OK: alarms are on, so it offers to keep them; kept, the pages close and the alarm still fires
		back(menu, host);
		// Confirms the exit; because an alarm is on, a second dialog follows instead of closing
		// the app.
		ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
		host.settle();
		Dialog keep = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(keep.getWindow().getDecorView()).containsAll(List.of(
				host.app.getString(R.string.keep_alarm_run), host.app.getString(R.string.exit_all))));
		// Copied before the tap, since the session list changes as the pages finish.
		List<Activity> pages = List.copyOf(Session.getActivityList());
		// In this dialog, dialog_button_cancel is the button that keeps the alarms running.
		keep.findViewById(R.id.dialog_button_cancel).performClick();
		host.settle();
		assertRunningNotification(host, nm);
		// Exactly one more start: the service runs again for the kept alarm.
		assertEquals(started + 1, host.gpsStarts);
		for (Activity page : pages) {
			assertTrue(page.isFinishing());
		}
		// The same fix GpsLocationServiceTest uses to fire this alarm.
		host.fix(38.9216, 121.6430); // 100 m before the stop
		assertTrue(shadowOf(host.app).getBroadcastIntents().stream().anyMatch(
				i -> GpsLocationService.ARRIVE_ALARM_ACTION.equals(i.getAction()) && "中山广场".equals(i.getStringExtra("stopName"))));
	}

	private static void back(MenuActivity menu, AppHost host) {
		// Sends both halves of a key press, as a real Back press would.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.settle();
	}

	/** The system closes its dialogs when Home is pressed. */
	private static void home(AppHost host) {
		// "homekey" is the reason Android gives when Home is pressed.
		host.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		host.settle();
	}

	/** How often the GPS service was asked to stop since the last call. */
	private static int gpsStops(AppHost host) {
		int n = 0;
		Intent stop;
		while ((stop = shadowOf(host.app).getNextStoppedService()) != null) {
			// Stopped services of any other action are removed from the queue but not counted.
			n += AppHost.GPS_ACTION.equals(stop.getAction()) ? 1 : 0;
		}
		return n;
	}

	private static void assertRunningNotification(AppHost host, NotificationManager nm) {
		Notification running = shadowOf(nm).getNotification(RUNNING);
		// An ongoing notification cannot be swiped away, and its tap reopens SplashActivity.
		assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(SplashActivity.class.getName(),
				shadowOf(running.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
