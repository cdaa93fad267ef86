/*
 * Drives the nearby page's location button through the NearbyPage helpers. Popup row 0 picks a
 * place on the locate screen, row 1 goes back to the current location, and rows from 3 on are
 * recent places. showsStops confirms each change by waiting for an expected row and then checking
 * the button's text. The last step opens the journey planner and checks that picking its start
 * point does not move the nearby page.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dalretia.pandabus.AppHost;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "My location" on the nearby page: another address picked on the locate screen, back to the current
 * location, a recent place; a point picked in the journey planner leaves the page where it is.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeLocationTest {

	/**
	 * Rows seen around the fix at the station; the first text is the arrival state.
	 */
	private static final List<String> AT_THE_STATION = Arrays.asList("Arriving", "13路", "> 星海广场 bound", "火车站 | about 20 m");
	/**
	 * At 星海广场 the row begins with a 10 min/bus headway for the 胜利广场-bound 13路.
	 */
	private static final List<String> AT_XINGHAI_SQUARE = Arrays.asList("10", "min/bus", "13路", "> 胜利广场 bound", "星海广场 | about 10 m");

	@Test
	public void changeAddressCurrentLocationAndRecentPlaces() {
		AppHost host = new AppHost();
		NearbyStopActivity nearby = NearbyPage.open(host);

		NearbyPage.chooseLocation(host, nearby.changeLocationBtn, 0);
		NearbyPage.pickPlace(host, "星海广场");
		showsStops(host, nearby, "星海广场", AT_XINGHAI_SQUARE);

		NearbyPage.chooseLocation(host, nearby.changeLocationBtn, 1);
		showsStops(host, nearby, "Current location", AT_THE_STATION);

		// the recent places, newest first, below the three fixed rows
		ListView rows = NearbyPage.popupRows(host, nearby.changeLocationBtn);
		// Position 3 is the first row after the three fixed rows and holds the place just visited
		// and its city.
		assertEquals("星海广场,大连", AppHost.texts(rows).get(3));
		// Clicked with a null view; position 3 picks the recent place.
		rows.performItemClick(null, 3, 3);
		showsStops(host, nearby, "星海广场", AT_XINGHAI_SQUARE);

		// a start point picked in the journey planner opened from here is the planner's only
		nearby.findViewById(R.id.bt_navigate).performClick();
		JourneyPlannerActivity planner = host.top(JourneyPlannerActivity.class);
		planner.tv_from.performClick();
		NearbyPage.pickPlace(host, "港湾广场");
		host.waitFor("the planner's start", () -> "港湾广场".equals(planner.tv_from.getText().toString()));
		planner.backButton.performClick();
		host.top(MenuActivity.class);
		assertEquals("星海广场", nearby.changeLocationBtn.getText().toString());
		assertTrue(NearbyPage.rows(nearby).contains(AT_XINGHAI_SQUARE));
	}

	private static void showsStops(AppHost host, NearbyStopActivity nearby, String place, List<String> row) {
		// Waits until the menu is back on top before polling its rows.
		host.top(MenuActivity.class);
		host.waitFor("stops at " + place, () -> NearbyPage.rows(nearby).contains(row));
		assertEquals(place, nearby.changeLocationBtn.getText().toString());
	}
}
