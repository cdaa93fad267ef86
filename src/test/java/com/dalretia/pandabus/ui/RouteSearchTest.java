/*
 * Searches on the search page through SearchScreen. An unknown route gives a toast and an empty
 * list, a search sent while the page is paused must not block the next one, and "13" lists both
 * directions. Opening the first result reaches RouteDetailActivity, whose "nearbystops" intent
 * extra and bus markers are checked. Back on the search page, the route is kept in the history and
 * the clear-history button is shown.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.TestBus;
import com.dalretia.pandabus.protocol.vo.NearbyStopInfo;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J4: a route searched by name opens on the stop nearest the user, with its buses, and stays in the history. */
@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {

	@Test
	@SuppressWarnings("unchecked")
	public void searchedRouteOpensAtTheNearestStopAndIsKept() {
		SearchScreen s = new SearchScreen();
		AppHost host = s.host;
		ListView list = s.list();
		s.type("99");
		host.waitFor("no routes", () -> ShadowToast.getLatestToast() != null);
		assertEquals(Arrays.asList("No routes found."), AppHost.texts(ShadowToast.getLatestToast().getView()));
		assertEquals(0, list.getAdapter().getCount());

		// the page paused before the reply: the reply is dropped, and the next search still goes out
		EditText et = (EditText) s.search.findViewById(R.id.et_search);
		et.setText("2");
		et.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The pause comes right after Done, and the wait on TestBus.requests shows that the GRL
		// request ending in "2" went out while paused. Half a second of real time then gives its
		// reply a chance to come back before the resume.
		s.menu.getLocalActivityManager().dispatchPause(false);
		host.waitFor("GRL 2 sent", () -> TestBus.requests().stream().anyMatch(r -> r.startsWith("GRL") && r.endsWith("2")));
		SystemClock.sleep(500);
		s.menu.getLocalActivityManager().dispatchResume();
		host.settle();

		s.type("13");
		host.waitFor("routes", () -> list.getAdapter().getCount() == 2);
		// Each route gives two texts, its name and then its direction.
		assertEquals(Arrays.asList("13路", "胜利广场 bound", "13路", "星海广场 bound"), s.rows(list));
		s.tap(list, 0);
		RouteDetailActivity detail = host.top(RouteDetailActivity.class);
		// the searched route itself is shown, from one GRS, at the stop where the user stands
		List<String> shown = AppHost.texts(detail.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("星海广场-胜利广场"));
		// The extra is a list of maps keyed by direction, which is why the unchecked cast is
		// needed. The "up" entry of the first map is the stop the detail page opened on.
		NearbyStopInfo stop = ((List<Map<String, NearbyStopInfo>>) detail.getIntent().getSerializableExtra("nearbystops")).get(0).get("up");
		assertEquals("火车站", stop.getStopShortName());
		assertEquals(703, stop.getRouteId());
		// and its buses, polled with GRLD
		host.waitFor("live buses", () -> !RouteDetailTest.buses(detail).isEmpty());
		assertTrue(RouteDetailTest.buses(detail).toString(), RouteDetailTest.buses(detail).get(0).startsWith("Bus 辽B703"));

		detail.findViewById(R.id.bt_back).performClick();
		host.top(MenuActivity.class);
		// Going to the nearby page and back rebuilds the search page, so both the page and its
		// list are looked up again.
		s.page(ActivitysEnum.NEARBY_STOP);
		s.search = (SearchActivity) s.page(ActivitysEnum.SEARCH);
		assertEquals(Arrays.asList("13路", "胜利广场 bound"), s.rows(s.list()));
		assertEquals(View.VISIBLE, s.search.findViewById(R.id.clear_search_history).getVisibility());
	}
}
