/*
 * At a stop where 13路 runs both ways and 23路 only starts, the test swipes the first nearby row to
 * 13路's other direction, opens it and drags the detail page to its second page. That page has no
 * route in the opened direction, so it must show its route up, 23路, both straight away and after
 * leaving and returning.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalretia.pandabus.AppHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A route opened in the direction its stop's other page lacks: that page shows its route up, also after a pause. */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailOtherDirectionTest {

	@Test
	public void aPageWithoutTheOpenedDirectionShowsItsRouteUp() {
		AppHost host = new AppHost();
		// The routeDetailTutorial flag is stored before launch, as in RouteDetailTest, so both
		// tests open the detail page in the same state.
		host.app.getSharedPreferences("Pandabus", Context.MODE_PRIVATE).edit().putBoolean("routeDetailTutorial", true).commit();
		NearbyPage.launch(host);
		host.fix(38.9110, 121.6290); // 劳动公园: 13路 both ways, 23路 only starting here
		NearbyStopActivity nearby = NearbyPage.current(host);
		assertTrue(NearbyPage.rows(nearby).get(0).contains("13路"));
		NearbyPage.swipe(nearby, 0, 200); // the other direction of 13路
		// 300 ms of looper time lets the swipe settle before the row is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		NearbyPage.tap(nearby, 0);
		RouteDetailActivity detail = host.top(RouteDetailActivity.class);
		NearbyPage.drag(detail.mSwipeView, 600, 50, 100, 50);
		host.settle();
		// Page index 1 is the second child of the swipe container, and text 0 is the title.
		assertEquals("23路", RouteDetailTest.page(detail, 1).get(0));
		host.leaveAndReturn(false);
		assertEquals("23路", RouteDetailTest.page(detail, 1).get(0));
	}
}
