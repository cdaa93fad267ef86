/*
 * Searches stops by name on the search page. An unknown name gives a toast, and a common word
 * gives seven stops sorted by pinyin. Tapping a stop opens a panel of routes inside the page. The
 * test then checks three things: tapping a second stop while the panel is open replaces its
 * content, Back closes the panel, and tapping a route opens its detail page with the chosen stop
 * passed in the Intent.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.protocol.vo.NearbyStopInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J5: stops found by name, listed by pinyin, and the routes through the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class StopSearchTest {

	@Test
	@SuppressWarnings("unchecked")
	public void foundStopListsItsRoutesAndOpensOne() {
		SearchScreen s = new SearchScreen();
		AppHost host = s.host;
		ListView list = s.list();
		s.click(R.id.tv_search_stop);
		assertEquals("Enter a stop name", ((EditText) s.search.findViewById(R.id.et_search)).getHint().toString());
		s.type("xyz");
		// An empty result is reported only by a toast, which is read through the texts of its
		// view.
		host.waitFor("no stops", () -> ShadowToast.getLatestToast() != null);
		assertEquals(Arrays.asList("No stops found."), AppHost.texts(ShadowToast.getLatestToast().getView()));

		// the server gives them in its own order; the screen lists them by pinyin
		s.type("广场");
		host.waitFor("stops", () -> list.getAdapter().getCount() == 7);
		// In this sorted list, index 4 is 星海广场 and index 3 is 胜利广场, which the taps below rely on.
		assertEquals(Arrays.asList("二七广场", "港湾广场", "三八广场", "胜利广场", "星海广场", "友好广场", "中山广场"), s.rows(list));
		s.tap(list, 4);
		host.waitFor("routes through 星海广场", () -> s.search.findViewById(R.id.lv_gsrl) != null);
		TextView title = (TextView) s.search.findViewById(R.id.gsrl_title);
		// another stop's routes, asked before the panel is closed, replace them; Back still closes it
		s.tap(list, 3);
		host.waitFor("routes through 胜利广场", () -> "胜利广场".equals(title.getText().toString()));
		// onKeyDown returns true here, so the page handles Back itself by closing the panel
		// instead of leaving.
		assertTrue(s.search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		host.settle();
		s.tap(list, 3);
		ListView routes = (ListView) s.search.findViewById(R.id.lv_gsrl);
		host.waitFor("the panel again", () -> routes.isShown());
		// Each route row shows two texts, its name and its direction, so this is two routes, each
		// listed in both directions.
		assertEquals(Arrays.asList("13路", "胜利广场 bound", "13路", "星海广场 bound", "2路", "港湾广场 bound", "2路", "火车站 bound"),
				s.rows(routes));

		// Position 2 is 2路, bound for 港湾广场.
		s.tap(routes, 2);
		RouteDetailActivity detail = host.top(RouteDetailActivity.class);
		// The detail page receives its stops as a list of maps keyed by direction; the first map's
		// up entry is the chosen stop, with route 701 and stop 1002.
		NearbyStopInfo stop = ((List<Map<String, NearbyStopInfo>>) detail.getIntent().getSerializableExtra("nearbystops")).get(0).get("up");
		assertEquals(701, stop.getRouteId());
		assertEquals(1002, stop.getStopId());
		List<String> shown = AppHost.texts(detail.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("2路", "胜利广场", "> 港湾广场 bound")));
	}
}
