/*
 * Stores three alarms in the database and opens the alarms page. It then switches alarms on and
 * off: boarding alarms (type 1) join or leave RealAlarmMonitor, and get-off alarms (type 0) ring
 * through the GPS service. It checks each row's switch icon, the dialog and the list after an
 * alarm rings, and deletion by long press. The second test checks that sorting the adapter
 * reorders its alarms.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.protocol.client.RGNSLD_V1;
import com.dalretia.pandabus.ui.adapter.AlarmStopAdapter;
import com.dalretia.pandabus.ui.common.RealAlarmMonitor;
import com.dalretia.pandabus.ui.db.AlarmMgmtDbUtils;
import com.dalretia.pandabus.ui.vo.AlarmStop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J8: the alarms page (menu row 4): the city's alarms, switched on and off (the boarding ones join
 * and leave RealAlarmMonitor, which rings only for a bus one stop away; the get-off ones the GPS
 * service), the list following an alarm that rang, and a long press deleting one.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmMgmtActivityTest {

	@Test
	public void switchRingAndDeleteAlarms() {
		AppHost host = new AppHost();
		// The dialogs are set up before any alarm can ring.
		BusAlarmTest.loadAlertDialogs(host);
		AlarmMgmtDbUtils db = new AlarmMgmtDbUtils(host.app);
		// at 09:00 a 13路 bus is one stop from the station, a 2路 three stops from 胜利广场
		db.insertAlarm(alarm(1, 704, "13路", "星海广场", 2001, "火车站", 2, 38.9214, 121.6307, false));
		db.insertAlarm(alarm(1, 702, "2路", "火车站", 2002, "胜利广场", 5, 38.9198, 121.6343, false));
		db.insertAlarm(alarm(0, 701, "2路", "港湾广场", 1005, "中山广场", 4, 38.9218, 121.6441, true));
		// The connection is closed before the page opens, so the page reads the rows just
		// inserted.
		db.closeConnection();
		NearbyPage.open(host);
		MenuActivity menu = host.top(MenuActivity.class);
		AlarmMgmtActivity page = (AlarmMgmtActivity) Screens.row(host, menu, 4);
		ListView list = page.getListView();
		// Each alarm gives two texts, the stop name and then "route-destination bound".
		assertEquals(Arrays.asList("火车站", "13路-星海广场 bound", "胜利广场", "2路-火车站 bound", "中山广场", "2路-港湾广场 bound"),
				AppHost.texts(list));
		assertEquals(Arrays.asList(R.drawable.grub_alarm, R.drawable.grub_alarm, R.drawable.gob_alarm_0), switches(list));

		// both boarding alarms on: only the bus one stop away rings, and its alarm goes off in the list
		Dialog shown = ShadowDialog.getLatestDialog();
		// Switching row 1 on first starts the monitor; row 0 is then added to an already running
		// monitor.
		tapSwitch(host, list, 1);
		assertTrue(RealAlarmMonitor.getMonitor().isSchedule());
		tapSwitch(host, list, 0);
		assertEquals(Arrays.asList(R.drawable.gub_alarm_0, R.drawable.gub_alarm_0, R.drawable.gob_alarm_0), switches(list));
		host.waitFor("the arriving dialog", () -> ShadowDialog.getLatestDialog() != shown);
		assertEquals("Bus 13路 is one stop away from 火车站.", AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(1));
		// The alarm that rang turns itself off, and its row goes back to the off icon.
		host.waitFor("the list", () -> switches(list).get(0) == R.drawable.grub_alarm);
		assertEquals(Arrays.asList(R.drawable.grub_alarm, R.drawable.gub_alarm_0, R.drawable.gob_alarm_0), switches(list));
		assertEquals(Arrays.asList(704), NearbyStopActivityTest.arriving(host));
		// Only alarm 702 is left in the monitor after 704 rang.
		assertEquals(702, RealAlarmMonitor.getMonitor().getAlarms().keyAt(0));
		// a late reply still naming the 13路 alarm that rang: the 2路 one is watched on
		RGNSLD_V1 reply = new RGNSLD_V1();
		// The reply still names 704, but the arriving list stays the same, so an alarm that has
		// rung is not rung a second time.
		reply.createProtocolWithString("704,01:702,03");
		RealAlarmMonitor.getMonitor().onReceivedGnsld(null, reply);
		assertEquals(Arrays.asList(704), NearbyStopActivityTest.arriving(host));
		// the other one off: nothing left to watch
		tapSwitch(host, list, 1);
		assertFalse(RealAlarmMonitor.getMonitor().isSchedule());

		// the get-off alarm off: passing its stop rings nothing; on again, it rings
		tapSwitch(host, list, 2);
		host.fix(38.9216, 121.6430);
		// getBroadcastIntents counts every broadcast sent in this test, so 0 here and 1 after the
		// second fix means exactly one ring.
		assertEquals(0, broadcasts(host, GpsLocationService.ARRIVE_ALARM_ACTION));
		tapSwitch(host, list, 2);
		host.fix(38.9217, 121.6435);
		assertEquals(1, broadcasts(host, GpsLocationService.ARRIVE_ALARM_ACTION));

		// a long press deletes
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		Dialog delete = ShadowDialog.getLatestDialog();
		delete.findViewById(R.id.yesButton).performClick();
		host.settle();
		assertEquals(Arrays.asList("胜利广场", "2路-火车站 bound", "中山广场", "2路-港湾广场 bound"), AppHost.texts(list));
		db = new AlarmMgmtDbUtils(host.app);
		// The deleted row is also gone from the database, leaving two alarms for the city.
		assertEquals(2, db.getAll("dl").size());
		// switching a stop's alarm leaves another city's alarm on a stop of the same id alone
		AlarmStop other = alarm(1, 801, "2路", "火车站", 2002, "胜利广场", 5, 41.80, 123.43, true);
		other.setCityCode("sy");
		db.insertAlarm(other);
		// The cast selects the update(Object) overload. The row for city "dl" is switched off, and
		// the row for "sy" must stay on.
		db.update((Object) alarm(1, 702, "2路", "火车站", 2002, "胜利广场", 5, 38.9198, 121.6343, false));
		assertTrue(db.getAll("sy").get(0).isSwitcher());
		db.closeConnection();
	}

	@Test
	public void sortingTheListSortsTheAlarmsShown() {
		List<AlarmStop> alarms = new ArrayList<AlarmStop>(Arrays.asList(
				alarm(1, 704, "13路", "星海广场", 2001, "火车站", 2, 38.9214, 121.6307, false),
				alarm(1, 702, "2路", "火车站", 2002, "胜利广场", 5, 38.9198, 121.6343, false)));
		// The adapter is built with resource 0, which is enough because sort only reorders the
		// items.
		AlarmStopAdapter adapter = new AlarmStopAdapter(RuntimeEnvironment.getApplication(), 0, alarms);
		adapter.sort(Comparator.comparingInt(AlarmStop::getRouteId));
		assertEquals(702, adapter.getItem(0).getRouteId());
	}

	/**
	 * Every alarm built here gets city "dl". A test that needs another city has to set it
	 * afterwards.
	 */
	private static AlarmStop alarm(int type, int routeId, String routeName, String destination, int stopId, String stopName,
			int seq, double lat, double lng, boolean on) {
		AlarmStop as = new AlarmStop();
		as.setType(type);
		as.setRouteId(routeId);
		as.setRouteName(routeName);
		as.setDestination(destination);
		as.setStopId(stopId);
		as.setStopName(stopName);
		as.setSequence(seq);
		as.setLatitude(lat);
		as.setLongitude(lng);
		as.setSwitcher(on);
		as.setCityCode("dl");
		return as;
	}

	private static void tapSwitch(AppHost host, ListView list, int row) {
		list.getChildAt(row).findViewById(R.id.alarm_switcher).performClick();
		// The settle after the click lets the switch's work finish before the next assertion.
		host.settle();
	}

	/** The switch icon of each row. */
	private static List<Integer> switches(ListView list) {
		List<Integer> icons = new ArrayList<Integer>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View switcher = list.getChildAt(i).findViewById(R.id.alarm_switcher);
			// getCreatedFromResId returns the drawable resource the switch's background was loaded
			// from, so the icon is compared by resource id.
			icons.add(shadowOf(switcher.getBackground()).getCreatedFromResId());
		}
		return icons;
	}

	private static int broadcasts(AppHost host, String action) {
		int n = 0;
		for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}
}
