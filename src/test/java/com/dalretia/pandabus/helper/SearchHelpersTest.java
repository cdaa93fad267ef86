/*
 * Writes one searched route and one searched stop into their history tables through the helper
 * converters, then reads them back as list rows. The current city has to be set first, because the
 * history belongs to it.
 */
package com.dalretia.pandabus.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalretia.pandabus.protocol.vo.Route;
import com.dalretia.pandabus.protocol.vo.RouteInfo;
import com.dalretia.pandabus.protocol.vo.StopInfo;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.db.RouteSeachHistoryDbUtil;
import com.dalretia.pandabus.ui.db.StopSeachHistoryDbUtil;
import com.dalretia.pandabus.ui.db.SupportCityDbUtil;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Searched routes and stops go into the history of the current city and come back as list rows. */
@RunWith(RobolectricTestRunner.class)
public class SearchHelpersTest {

	@Test
	public void searchedRouteAndStopComeBackFromTheHistory() {
		Context context = RuntimeEnvironment.getApplication();
		// Takes the first city in the supported-city table, whatever that city is.
		Session.currentCity = new SupportCityDbUtil(context).getSupportCityFromDB().get(0);
		// a route whose reply gave no first/last bus times still goes into the history
		Route route = new Route("703:13路:0:10:::7329;1,1012,星海广场,38.88,121.587:2,1001,火车站,38.9212,121.6305;38.88,121.587");
		RouteSeachHistoryDbUtil routes = new RouteSeachHistoryDbUtil(context);
		routes.addRouteSearch(RouteSearchHelper.convertRsFromRoute(route));
		// The missing first-bus time is stored as null, not as an empty string.
		assertNull(routes.getAllHistory().get(0).getRouteStartTime());
		List<RouteInfo> rows = RouteSearchHelper.convertRouteFromRs(routes.getAllHistory());
		// Sorting by name gives a fixed first row even when the table already holds other routes.
		Collections.sort(rows, (a, b) -> a.getRouteName().compareTo(b.getRouteName()));
		assertEquals(703, rows.get(0).getRouteId());
		// The destination shown in the row is the name of the route's last stop.
		assertEquals("火车站", rows.get(0).getDestination());
		routes.closeDataBase();

		// Only the name is set, so the conversion must cope with a stop whose other fields are
		// unset.
		StopInfo stop = new StopInfo();
		stop.setStopName("胜利广场");
		StopSeachHistoryDbUtil stops = new StopSeachHistoryDbUtil(context);
		stops.addStopSearch(StopSearchHelper.convertSsFromStopInfo(stop));
		assertEquals("胜利广场", StopSearchHelper.convertStopsFromSS(stops.getAllHistory()).get(0).getStopName());
		stops.closeDataBase();
	}
}
