/*
 * Plans a trip from the nearby page's navigate entry. Two close points give a single walk-only
 * result of 460 m, drawn as one polyline, and the detail page's back button returns to the
 * planner. A farther destination gives bus trips instead. A full Back key press then finishes the
 * planner and shows the menu again, with its nearby stops.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.dalretia.pandabus.AppHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J6 from the nearby page's navigate button: points within 500 m give a walk-only plan, farther ones the
 * server's trips; Back returns to the nearby stops.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkOnlyTest {

	@Test
	public void walkWithin500mThenBackToNearbyStops() {
		PlannerScreen s = new PlannerScreen(true);
		AppHost host = s.host;
		s.pick(R.id.tv_from, "火车站");
		s.pick(R.id.tv_to, "青泥洼桥");
		assertEquals(Arrays.asList("walk about 460 m， to 青泥洼桥"), s.trips("walk"));
		s.tap(s.trips(), 0);
		NavigationDetailActivity detail = host.top(NavigationDetailActivity.class);
		assertTrue(JourneyPlanTest.shown(detail).containsAll(Arrays.asList("From 火车站", " walk about 460 m", "Arrive at 青泥洼桥")));
		assertEquals(1, detail.aMap.getPolylines().size());
		detail.findViewById(R.id.navi_back).performClick();
		host.top(JourneyPlannerActivity.class);

		s.pick(R.id.tv_to, "友好广场");
		// Only the first two texts are checked: the route name and its summary.
		assertEquals(Arrays.asList("2路", "Direct, 2 stops, walk about 10 m"), s.trips("Direct").subList(0, 2));

		// Both the down and the up event are sent, as a real key press would deliver them.
		s.planner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		s.planner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.top(MenuActivity.class);
		assertTrue(s.planner.isFinishing());
		assertTrue(AppHost.texts(s.menu.getWindow().getDecorView()).contains("2路"));
	}
}
