/*
 * Stores a get-off alarm at 中山广场, has the GPS service load the city's alarms, then sends three
 * fixes: one far away, one near, one at the stop. Only the near fix broadcasts
 * ARRIVE_ALARM_ACTION. That switches the stored alarm off, so the third fix adds nothing.
 * getOffAlarmAtZhongshanSquare is shared with ExitTest.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.ui.db.AlarmMgmtDbUtils;
import com.dalretia.pandabus.ui.vo.AlarmStop;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A get-off alarm fires once when a fix comes near its stop. */
@RunWith(RobolectricTestRunner.class)
public class GpsLocationServiceTest {

	@Test
	public void getOffAlarmFiresNearItsStop() {
		AppHost host = new AppHost();
		AlarmStop alarm = getOffAlarmAtZhongshanSquare();
		AlarmMgmtDbUtils db = new AlarmMgmtDbUtils(host.app);
		db.insertAlarm(alarm);
		// Called after the insert so the service reads the new alarm.
		host.gpsService.getAlarmStops("dl");

		host.fix(38.9212, 121.6305); // the railway station, 1.2 km away
		assertTrue(arrivals(host).isEmpty());

		host.fix(38.9216, 121.6430); // 100 m before the stop
		List<Intent> fired = arrivals(host);
		assertEquals(1, fired.size());
		assertEquals("中山广场", fired.get(0).getStringExtra("stopName"));
		// Firing switches the alarm off in the database.
		assertFalse(db.getAll("dl").get(0).isSwitcher());

		host.fix(38.9218, 121.6441);
		// Still 1: once switched off, the alarm does not fire again, even at its exact
		// coordinates.
		assertEquals(1, arrivals(host).size());
	}

	/** An open get-off alarm at 中山广场 on 2路 (港湾广场 bound). */
	static AlarmStop getOffAlarmAtZhongshanSquare() {
		AlarmStop alarm = new AlarmStop();
		alarm.setStopId(1005);
		alarm.setStopName("中山广场");
		alarm.setSequence(4);
		alarm.setLatitude(38.9218);
		alarm.setLongitude(121.6441);
		alarm.setRouteId(701);
		alarm.setRouteName("2路");
		alarm.setDestination("港湾广场");
		// Switched on, so the service will fire it.
		alarm.setSwitcher(true);
		alarm.setCityCode("dl");
		// Type 0 is a get-off alarm, as in the rows BusAlarmTest lists.
		alarm.setType(0);
		return alarm;
	}

	private static List<Intent> arrivals(AppHost host) {
		List<Intent> out = new ArrayList<Intent>();
		// The shadow keeps every broadcast of the run, so the counts add up across fixes.
		for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
			if (GpsLocationService.ARRIVE_ALARM_ACTION.equals(i.getAction())) {
				out.add(i);
			}
		}
		return out;
	}
}
