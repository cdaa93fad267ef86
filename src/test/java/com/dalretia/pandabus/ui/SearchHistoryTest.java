/*
 * Drives the search page through SearchScreen: the same route search and the same stop search are
 * each opened twice, and then the route and stop history lists are read back through the mode
 * tabs. The assertions show that a repeated search is listed once, that an empty keyword leaves
 * the history list in place, and that the clear button empties only the history of the mode
 * currently shown and then hides itself.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;

import com.dalretia.pandabus.AppHost;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each route or stop is kept once; "clear history" clears the history of the mode shown only. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

	@Test
	public void historyKeepsEachSearchOnceAndClearsPerMode() {
		SearchScreen s = new SearchScreen();
		AppHost host = s.host;
		ListView list = s.list();
		View clear = s.search.findViewById(R.id.clear_search_history);
		s.type("13");
		// The keyword 13 gives two rows here, and the loop below always taps the first, so the
		// same route is opened twice.
		host.waitFor("routes", () -> list.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			s.tap(list, 0);
			host.top(RouteDetailActivity.class).findViewById(R.id.bt_back).performClick();
			host.top(MenuActivity.class);
		}
		s.click(R.id.tv_search_stop);
		s.type("胜利");
		host.waitFor("stops", () -> list.getAdapter().getCount() == 1);
		for (int i = 0; i < 2; i++) {
			s.tap(list, 0);
			// Tapping a stop opens the panel of routes through that stop inside the search page
			// itself, so the test waits on the lv_gsrl view's visibility rather than on a new
			// activity.
			host.waitFor("routes through the stop", () -> s.search.findViewById(R.id.lv_gsrl) != null
					&& s.search.findViewById(R.id.lv_gsrl).isShown());
			s.click(R.id.gsrl_back);
		}
		// After gsrl_back, the panel's parent holds a finished animation with fillAfter set, which
		// keeps it in its slid-out position.
		Animation out = ((View) s.search.findViewById(R.id.lv_gsrl).getParent()).getAnimation();
		assertTrue("the routes panel stays slid out", out != null && out.hasEnded() && out.getFillAfter());

		s.click(R.id.tv_search_route);
		assertEquals(Arrays.asList("13路", "胜利广场 bound"), s.rows(list));
		// an empty keyword sends nothing and keeps the history shown
		s.type("");
		assertEquals(Arrays.asList("13路", "胜利广场 bound"), s.rows(list));
		assertEquals(View.VISIBLE, clear.getVisibility());

		s.click(R.id.tv_search_stop);
		assertEquals(Arrays.asList("胜利广场"), s.rows(list));
		// The stop tab is shown here, so only stop history is cleared: switching back to routes
		// still lists the route, and the stops list stays empty.
		s.click(R.id.clear_search_history);
		assertEquals(Collections.emptyList(), s.rows(list));
		assertEquals(View.GONE, clear.getVisibility());
		s.click(R.id.tv_search_route);
		assertEquals(Arrays.asList("13路", "胜利广场 bound"), s.rows(list));
		s.click(R.id.tv_search_stop);
		assertEquals(Collections.emptyList(), s.rows(list));
	}
}
