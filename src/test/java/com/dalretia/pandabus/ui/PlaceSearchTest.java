/*
 * Works the journey planner's pick screen through PlannerScreen. The test types into its search
 * field and checks the places list, the pin, the bubble text after a map drag and the toast for a
 * place outside the city. It ends by taking a found place and reading it back from the planner's
 * destination field.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalretia.pandabus.AppHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J6: a place typed in the pick screen: found in the city, not found, cleared; a drag out of the city. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {

	@Test
	public void pickByTypedSearch() {
		PlannerScreen s = new PlannerScreen(false);
		AppHost host = s.host;
		s.open(R.id.tv_to);
		// places of the city, the nearest to the user first
		s.type("广场");
		// Each place gives two texts, its name and then its address, so four texts cover the first
		// two places.
		assertEquals(Arrays.asList("胜利广场", "中山区长江路123号", "友好广场", "中山区友好广场"), s.rows(s.places()).subList(0, 4));
		// nothing found: one row, which takes nothing
		s.type("故宫");
		host.waitFor("no results", () -> PlannerScreen.shown(s.places()).equals(Arrays.asList("No results")));
		// Tapping the "No results" row leaves the pick screen in front, which host.top confirms.
		s.tap(s.places(), 0);
		host.top(JourneyPlannerLocateActivity.class);
		// an emptied field hides the list and brings the pin back
		s.type("");
		assertFalse(s.places().isShown());
		assertTrue(s.locate.iv_center_men.isShown());
		// a place outside the city is refused, and the map goes back to where it was
		assertEquals("中山区火车站 (nearby)", s.drag(41.7968, 123.4291));
		assertEquals(Arrays.asList("This place is outside the current city."), AppHost.texts(ShadowToast.getLatestToast().getView()));

		s.type("港湾");
		host.waitFor("found", () -> PlannerScreen.shown(s.places()).contains("港湾广场"));
		s.take();
		assertEquals("港湾广场", s.field(R.id.tv_to));
	}
}
