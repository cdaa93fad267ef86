/*
 * Walks both alarm paths end to end. A boarding alarm is set from the stop list of the 13路 detail
 * and a get-off alarm from a map marker's info window. Each test then waits for the ringing dialog
 * and dismisses it. The static helpers open, toast and alarms are shared with AlarmRulesTest, and
 * choose reads the chooser's texts before tapping so they show what was offered. The steps rely on
 * each other: the boarding alarm is already switched off when the get-off alarm is added, so the
 * final list holds both rows, both off.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.ui.common.RealAlarmMonitor;
import com.dalretia.pandabus.ui.db.AlarmMgmtDbUtils;
import com.dalretia.pandabus.ui.vo.AlarmStop;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;

/**
 * J7: alarms set on a stop of the route detail: a boarding alarm rings when the bus is one stop
 * away (RealAlarmMonitor's GNSLD), a get-off alarm when a fix comes near the stop (the GPS
 * service).
 */
@RunWith(RobolectricTestRunner.class)
public class BusAlarmTest {

	@Test
	public void boardingAndGetOffAlarmsRing() {
		AppHost host = new AppHost();
		// Run before any alarm is set, so the slow first dialog build stays out of the monitor's
		// timing.
		loadAlertDialogs(host);
		RouteDetailActivity detail = open(host);
		// boarding at the station, from the stop list: a 13路 bus is one stop away
		detail.findViewById(R.id.rd_btn_list).performClick();
		// Idling the main looper 500 ms lets delayed work from the switch to the stop list run
		// before its rows are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ListView list = (ListView) detail.findViewById(R.id.rsl_stop_list);
		// Row 1 is 火车站 (2001); the gray icon shows it has no alarm yet.
		assertEquals(R.drawable.rl_alarm_gray, icon(list, 1));
		// The dialog built in loadAlertDialogs can still be the latest one, so it is recorded here
		// to tell the ringing dialog apart.
		Dialog shown = ShadowDialog.getLatestDialog();
		list.performItemClick(list.getChildAt(1), 1, 1);
		host.settle();
		// The chooser's title and buttons are read before alarm_up is tapped.
		assertEquals(Arrays.asList("公交闹铃", "Boarding alarm", "Get-off alarm", "Cancel"), choose(host, R.id.alarm_up));
		assertEquals("Alarm set", toast(host));
		assertEquals(R.drawable.gub_alarm_0, icon(list, 1));
		// The monitor rings asynchronously, so the test polls until a different dialog is the
		// latest.
		host.waitFor("the arriving dialog", () -> ShadowDialog.getLatestDialog() != shown);
		Dialog ringing = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("Bus alarm", "Bus 13路 is one stop away from 火车站.", "知道了"), AppHost.texts(ringing.getWindow().getDecorView()));
		// The boarding alarm (type 1) is switched off once it has rung.
		assertEquals("1 2001 off", alarms(host).get(0));
		// Ringing also broadcasts alarm_callback carrying the stop id.
		assertTrue(callbacks(host).contains(2001));
		assertFalse(RealAlarmMonitor.getMonitor().isSchedule());
		// The keyguard is disabled while the alarm dialog shows and enabled again once it is
		// dismissed.
		assertFalse(keyguardOn(host));
		ringing.findViewById(android.R.id.button1).performClick();
		host.settle();
		assertFalse(ringing.isShowing());
		assertTrue(keyguardOn(host));

		// getting off at the last stop, from its marker on the map (zoomed in to show the stops)
		list.getRootView().findViewById(R.id.rsl_btn_back).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Zooming in is what makes the stop markers visible, which the check at 142 relies on.
		detail.findViewById(R.id.map_plus_btn).performClick();
		host.settle();
		Marker last = null;
		for (Marker m : detail.aMap.getMarkers()) {
			if ("星海广场".equals(m.getTitle())) {
				last = m;
			}
		}
		assertTrue(last.isVisible());
		detail.aMap.performMarkerClick(last);
		host.settle();
		// ImageButtonRight in the info window opens the same chooser as a tap on a list row.
		detail.aMap.getInfoWindowView().findViewById(R.id.ImageButtonRight).performClick();
		host.settle();
		assertEquals(Arrays.asList("公交闹铃", "Boarding alarm", "Get-off alarm", "Cancel"), choose(host, R.id.alarm_down));
		assertEquals("Alarm set", toast(host));
		// A fix at 星海广场 (2012) lets the GPS service fire the get-off alarm.
		host.fix(38.8810, 121.5880);
		host.waitFor("the arrival dialog", () -> ShadowDialog.getLatestDialog() != ringing);
		assertEquals(Arrays.asList("Bus alarm", "You are arriving at 星海广场. Get ready to get off.", "知道了"),
				AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		// Both rows stay stored but switched off; the get-off alarm is type 0.
		assertEquals(Arrays.asList("1 2001 off", "0 2012 off"), alarms(host));
		assertFalse(keyguardOn(host));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		host.settle();
		assertTrue(keyguardOn(host));
	}

	/** Whether the lock screen is enabled (the keyguard locks share one state). */
	private static boolean keyguardOn(AppHost host) {
		KeyguardManager km = (KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE);
		// The shadow keeps one enabled state for all keyguard locks, so a new lock named "test"
		// reports the state the app set.
		return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(km.newKeyguardLock("test"))).isEnabled();
	}

	/**
	 * Builds an alert dialog as the alarm receivers do. The first one in a run takes seconds while
	 * its classes load (on a device they are loaded), on a busy machine longer than the monitor's
	 * 15 s, which then rings again for the same route.
	 */
	static void loadAlertDialogs(AppHost host) {
		AlertDialog dialog = new AlertDialog.Builder(host.app).setMessage("").create();
		// Uses the same system-alert window type as a ringing dialog, so the same window path is
		// loaded.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		// Dismissed right away, so nothing is left on screen for the tests' checks.
		dialog.dismiss();
	}

	/** Opens the detail of the 13路 row at the station (星海广场 bound: 胜利广场, 火车站, ... 星海广场). */
	static RouteDetailActivity open(AppHost host) {
		// Marks the route-detail tutorial as seen so it does not cover the page.
		host.app.getSharedPreferences("Pandabus", Context.MODE_PRIVATE).edit().putBoolean("routeDetailTutorial", true).commit();
		NearbyStopActivity nearby = NearbyPage.open(host);
		// Row 0 of the nearby list is the 13路 row at the station.
		NearbyPage.tap(nearby, 0);
		RouteDetailActivity detail = host.top(RouteDetailActivity.class);
		// The route loads asynchronously, and callers index detail.route.getStops() right away.
		host.waitFor("the route", () -> detail.route != null);
		return detail;
	}

	/** The alarm icon of a row of the stop list. */
	private static int icon(ListView list, int row) {
		TextView name = (TextView) list.getChildAt(row).findViewById(R.id.rsl_stop_name);
		// Index 2 of getCompoundDrawables is the right-hand drawable; the shadow gives the
		// resource it was made from.
		return shadowOf(name.getCompoundDrawables()[2]).getCreatedFromResId();
	}

	/** The alarm chooser's texts, after tapping one of its buttons. */
	private static List<String> choose(AppHost host, int button) {
		PopupWindow chooser = shadowOf(host.app).getLatestPopupWindow();
		assertTrue(chooser.isShowing());
		List<String> texts = AppHost.texts(chooser.getContentView());
		// Reset just before the tap, so toast() can only see a toast from this tap.
		ShadowToast.reset();
		chooser.getContentView().findViewById(button).performClick();
		host.settle();
		return texts;
	}

	/**
	 * Waits instead of reading at once because the toast comes after background work, and it
	 * returns the first text of the toast's view. Callers must reset ShadowToast first, or an
	 * older toast would end the wait.
	 */
	static String toast(AppHost host) {
		host.waitFor("a toast", () -> ShadowToast.getLatestToast() != null);
		return AppHost.texts(ShadowToast.getLatestToast().getView()).get(0);
	}

	/** The alarms of the city: type, stop and switch. */
	static List<String> alarms(AppHost host) {
		List<String> out = new ArrayList<String>();
		AlarmMgmtDbUtils db = new AlarmMgmtDbUtils(host.app);
		// "dl" is the city code the alarms are stored under, as in GpsLocationServiceTest.
		for (AlarmStop as : db.getAll("dl")) {
			// For example, a boarding alarm at 2001 that has rung gives "1 2001 off".
			out.add(as.getType() + " " + as.getStopId() + (as.isSwitcher() ? " on" : " off"));
		}
		// Each call opens its own connection, so it closes it here.
		db.closeConnection();
		return out;
	}

	/** The stops of the alarm_callback broadcasts sent. */
	private static List<Integer> callbacks(AppHost host) {
		List<Integer> stops = new ArrayList<Integer>();
		for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
			if ("alarm_callback".equals(i.getAction())) {
				// -1 stands for a broadcast that has no stopId extra.
				stops.add(i.getIntExtra("stopId", -1));
			}
		}
		return stops;
	}
}
