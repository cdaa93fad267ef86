/*
 * Plans a trip between two squares that needs one change of bus, opens the first result's detail
 * page and shares it. Three outputs of the same itinerary are checked: the step texts on the
 * detail page, the number of polylines drawn on the map, and the single text placed in the shared
 * ACTION_SEND Intent.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalretia.pandabus.AppHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J6: a trip with a transfer, its step-by-step text, and that text shared through the chooser. */
@RunWith(RobolectricTestRunner.class)
public class ShareItineraryTest {

	@Test
	public void shareTransferItinerary() {
		PlannerScreen s = new PlannerScreen(false);
		AppHost host = s.host;
		s.pick(R.id.tv_from, "星海广场");
		s.pick(R.id.tv_to, "港湾广场");
		// Filtered by the word transfer, the trip gives its two route names and a summary row; the
		// 9 stops are the 5 ridden on 13路 plus the 6 ridden on 2路.
		assertEquals(Arrays.asList("13路", "2路", "1 transfer, 9 stops, walk about 10 m"), s.trips("transfer"));
		s.tap(s.trips(), 0);
		NavigationDetailActivity detail = host.top(NavigationDetailActivity.class);
		// The itinerary fills in later, so the test waits for the second leg's text before
		// checking the rest.
		host.waitFor("itinerary", () -> JourneyPlanTest.shown(detail).contains("Take 2路"));
		assertTrue(JourneyPlanTest.shown(detail).containsAll(Arrays.asList("Walk to 星海广场", "Take 13路",
				"Ride 5 stops, get off at 火车站", "Walk to 火车站", "Ride 6 stops, get off at 港湾广场", "Arrive at 港湾广场")));
		// walk, ride, walk to the second stop, ride, walk
		assertEquals(5, detail.aMap.getPolylines().size());

		detail.findViewById(R.id.navi_share).performClick();
		Intent chooser = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The expected text mixes full-width Chinese punctuation with English words and must match
		// character for character.
		assertEquals("Route to \"港湾广场\":星海广场 walk about 10 m to 星海广场, take 13路, ride 5 stops, get off at 火车站 stop，"
				+ " walk about 10 m to 火车站, take 2路, ride 6 stops, get off at 港湾广场 stop， walk about 10 m to 港湾广场。"
				+ " (shared from Pandabus)", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
