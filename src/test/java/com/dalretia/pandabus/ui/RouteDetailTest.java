/*
 * Follows a route opened from the first nearby stop through its map, its swiping pages and its
 * stop list, reading the map through aMap's polylines and markers. Markers are told apart by their
 * fields: a stop marker carries the route name as its snippet and the stop name as its title, and
 * a bus marker's title begins with "Bus ". Time is moved with TestBus.later, and the test waits
 * for the bus markers to change rather than counting polls. The static helpers page, stops and
 * buses are shared with RouteSearchTest and RouteDetailOtherDirectionTest.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.TestBus;
import com.dalretia.pandabus.protocol.vo.LiveBusInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J3: a route opened from a nearby stop: its path and stops on the map, the camera on the stops
 * around the user's stop, the walk there, live buses and arrivals polled with GLD, pages swiping
 * between the nearby stops, and the stop list.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailTest {

	@Test
	public void routeOfANearbyStopWithLiveBuses() {
		AppHost host = new AppHost();
		host.app.getSharedPreferences("Pandabus", Context.MODE_PRIVATE).edit().putBoolean("routeDetailTutorial", true).commit();
		NearbyPage.launch(host);
		host.fix(38.9205, 121.6300); // a walk from the station
		NearbyStopActivity nearby = NearbyPage.current(host);
		NearbyPage.tap(nearby, 0);
		RouteDetailActivity detail = host.top(RouteDetailActivity.class);
		// Page 0 is read only once bus markers exist, so its arrival text is live.
		host.waitFor("live buses", () -> !buses(detail).isEmpty());
		assertEquals(Arrays.asList("13路", "Arriving", "火车站", "> 星海广场 bound"), page(detail, 0));
		assertEquals(Arrays.asList("胜利广场", "火车站", "青泥洼桥", "劳动公园", "西安路", "星海广场"), stops(detail, "13路"));
		// Polyline 0 is the route's path and polyline 1 is the walk.
		List<LatLng> line = detail.aMap.getPolylines().get(0).getPoints();
		assertEquals(8, line.size());
		assertEquals("(38.8802,121.5872)", line.get(7).toString());
		// the camera shows the six stops around the user's stop
		View map = detail.findViewById(R.id.route_detail_amap);
		// The view's top-left and bottom-right corners give the north-west and south-east bounds.
		// Each 13路 stop must lie strictly between them: latitude under nw and over se, longitude
		// over nw and under se.
		LatLng nw = detail.aMap.getProjection().fromScreenLocation(new Point(0, 0));
		LatLng se = detail.aMap.getProjection().fromScreenLocation(new Point(map.getWidth(), map.getHeight()));
		for (Marker stop : detail.aMap.getMarkers()) {
			LatLng p = stop.getPosition();
			if ("13路".equals(stop.getSnippet())) {
				assertTrue(stop.getTitle(), p.latitude < nw.latitude && p.latitude > se.latitude && p.longitude > nw.longitude && p.longitude < se.longitude);
			}
		}
		// the walk from the user to the stop
		List<LatLng> walk = detail.aMap.getPolylines().get(1).getPoints();
		// The walk starts at the position given to host.fix, and toString drops trailing zeros, so
		// 121.6300 prints as 121.63.
		assertEquals("(38.9205,121.63)", walk.get(0).toString());
		assertEquals("(38.9214,121.6307)", walk.get(walk.size() - 1).toString());

		// two minutes later the next GLD (every 15 s) moves the buses; the bus that was arriving has
		// passed, and none comes before the next departure
		List<String> before = buses(detail);
		TestBus.later(Duration.ofMinutes(2));
		host.waitFor("the buses moved", () -> !buses(detail).equals(before));
		// After the move the page shows a headway of 10 min/bus instead of "Arriving".
		assertEquals(Arrays.asList("13路", "10", "min/bus", "火车站", "> 星海广场 bound"), page(detail, 0));

		// the next page: 2路 at the other nearby stop
		NearbyPage.drag(detail.mSwipeView, 600, 50, 100, 50);
		// Waits until a 2路 plate appears in the joined marker texts.
		host.waitFor("2路 buses", () -> buses(detail).toString().contains("辽B702"));
		assertEquals(Arrays.asList("2路", "2", "stops away", "胜利广场", "> 火车站 bound"), page(detail, 1));
		assertEquals(Arrays.asList("港湾广场", "人民路", "中山广场", "友好广场", "胜利广场", "火车站"), stops(detail, "2路"));

		// the stop list: run time, headway, the user's stop and where the buses are
		detail.findViewById(R.id.rd_btn_list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ListView list = (ListView) detail.findViewById(R.id.rsl_stop_list);
		List<String> info = AppHost.texts(detail.findViewById(R.id.rsl_content_view));
		assertEquals(Arrays.asList("港湾广场-火车站", "Service hours", "05:30-22:30", "Timetable", "8 min"), info);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View bus = list.getChildAt(i).findViewById(R.id.rsl_bus);
			// A row gets the "bus " prefix when its rsl_bus view is VISIBLE, which marks where a
			// bus is on the list.
			rows.add((bus.getVisibility() == View.VISIBLE ? "bus " : "") + AppHost.texts(list.getChildAt(i)).get(0));
		}
		assertEquals(Arrays.asList("港湾广场", "人民路", "bus 中山广场", "友好广场", "胜利广场 | about 380 m", "火车站"), rows);

		// an update whose list has a gap: the buses it does not name leave the map
		detail.busMarkers.updateBusPosition(Arrays.asList((LiveBusInfo) null));
		assertTrue(buses(detail).isEmpty());
	}

	/** The title and the texts of the page. */
	static List<String> page(RouteDetailActivity detail, int page) {
		List<String> texts = new ArrayList<String>();
		texts.add(((TextView) detail.findViewById(R.id.rd_title)).getText().toString());
		texts.addAll(AppHost.texts(detail.mSwipeView.getChildContainer().getChildAt(page)));
		return texts;
	}

	/** The stop markers of the route, in its order. */
	static List<String> stops(RouteDetailActivity detail, String route) {
		List<String> names = new ArrayList<String>();
		for (Marker m : detail.aMap.getMarkers()) {
			if (route.equals(m.getSnippet())) {
				names.add(m.getTitle());
			}
		}
		return names;
	}

	/** The bus markers: plate and place. */
	static List<String> buses(RouteDetailActivity detail) {
		List<String> buses = new ArrayList<String>();
		for (Marker m : detail.aMap.getMarkers()) {
			if (m.getTitle() != null && m.getTitle().startsWith("Bus ")) {
				buses.add(m.getTitle() + " " + m.getPosition());
			}
		}
		return buses;
	}
}
