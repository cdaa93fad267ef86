/*
 * Drives RouteDetailActivity.preAddAlarmStop directly, without the chooser popup, and checks after
 * each step both the toast it shows and the stored alarm rows. The set helper resets the toast
 * shadow before each call, so the text it returns belongs to that call. Opening the page, reading
 * the toast and formatting the rows ("type stop switch", where boarding is type 1 and getting off
 * type 0) come from BusAlarmTest. All steps share one alarm table, so each assertion depends on
 * the calls before it.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.ui.common.RealAlarmMonitor;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules of RouteDetailActivity.preAddAlarmStop on 13路 星海广场 bound (1 胜利广场 2002, 2 火车站
 * 2001, 3 青泥洼桥 2003, 4 劳动公园 2010, 5 西安路 2011, 6 星海广场 2012): one boarding and one get-off
 * alarm per route, boarding before getting off, and a stop of one type chosen for the other converts it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

	@Test
	public void oneAlarmOfEachTypePerRouteBoardingFirst() {
		AppHost host = new AppHost();
		RouteDetailActivity detail = BusAlarmTest.open(host);
		assertEquals("Alarm set", set(host, detail, 3, true));
		// Stop 3 is 青泥洼桥 (2003), stored as type 1 because it is a boarding alarm.
		assertEquals(Arrays.asList("1 2003 on"), BusAlarmTest.alarms(host));
		// getting off before boarding, or boarding after getting off, is refused
		assertEquals("下车闹铃需在上车闹铃之后", set(host, detail, 1, false));
		assertEquals("Alarm set", set(host, detail, 5, false));
		assertEquals("上车闹铃需在下车闹铃之前", set(host, detail, 6, true));
		assertEquals(Arrays.asList("1 2003 on", "0 2011 on"), BusAlarmTest.alarms(host));
		// another boarding stop moves the route's boarding alarm there; the same stop again is refused
		assertEquals("Alarm set", set(host, detail, 4, true));
		assertEquals("上车闹铃已经设置", set(host, detail, 4, true));
		// The boarding row at 2003 is gone and a boarding row at 2010 now follows the get-off row.
		assertEquals(Arrays.asList("0 2011 on", "1 2010 on"), BusAlarmTest.alarms(host));
		// The monitor's entry for 704 follows the boarding alarm to its new stop.
		assertEquals(2010, RealAlarmMonitor.getMonitor().getAlarmStop(704).getStopId());
		// getting off where the boarding alarm is turns it into the get-off alarm, and back
		assertEquals("Alarm set", set(host, detail, 4, false));
		// Only one row is left: the get-off alarm moved from 2011 to 2010, and the boarding alarm
		// there is gone.
		assertEquals(Arrays.asList("0 2010 on"), BusAlarmTest.alarms(host));
		// With no boarding alarm left, the monitor has no entry for 704.
		assertNull(RealAlarmMonitor.getMonitor().getAlarmStop(704));
		assertEquals("Alarm set", set(host, detail, 4, true));
		assertEquals(Arrays.asList("1 2010 on"), BusAlarmTest.alarms(host));
		assertEquals(2010, RealAlarmMonitor.getMonitor().getAlarmStop(704).getStopId());
	}

	/** Sets an alarm on the stop of the route as the alarm chooser does; returns the toast. */
	private static String set(AppHost host, RouteDetailActivity detail, int seq, boolean boarding) {
		ShadowToast.reset();
		// seq is 1-based, as in the stop table above, so seq 4 reads index 3 of the route's stops.
		detail.preAddAlarmStop(detail.route.getStops().get(seq - 1), boarding);
		return BusAlarmTest.toast(host);
	}
}
