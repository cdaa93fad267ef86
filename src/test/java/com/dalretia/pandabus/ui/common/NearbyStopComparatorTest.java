/*
 * Sorts rows of the nearby-stops list with NearbyStopComparator; each row is a map holding an up
 * stop and sometimes a down stop. The first test shows favourites first, then live stops nearest
 * first, then the rest. The second test covers rows where neither stop is live and the arrival
 * text differs: a row whose down stop is live comes first, then the remaining rows nearest first,
 * with the rows named before the first bus and after the last bus at the end.
 */
package com.dalretia.pandabus.ui.common;

import static org.junit.Assert.assertEquals;

import com.dalretia.pandabus.protocol.vo.NearbyStopInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The order of the nearby-stops list. */
public class NearbyStopComparatorTest {

	@Test
	public void favouritesFirstThenLiveStopsNearestFirst() {
		List<Map<String, NearbyStopInfo>> rows = new ArrayList<Map<String, NearbyStopInfo>>();
		rows.add(row("near", "s10", false, 100, null));
		rows.add(row("live far", "l3", true, 500, null));
		rows.add(row("live near", "l5", true, 50, null));
		// The favourite is the farthest row and not live, so only its flag can put it first.
		Map<String, NearbyStopInfo> favourite = row("favourite", "s10", false, 900, null);
		favourite.get("up").setFavStop(true);
		rows.add(favourite);
		Collections.sort(rows, new NearbyStopComparator());
		assertEquals(Arrays.asList("favourite", "live near", "live far", "near"), names(rows));
	}

	@Test
	public void otherStopsByTheirArrivalThenNearestFirst() {
		List<Map<String, NearbyStopInfo>> rows = new ArrayList<Map<String, NearbyStopInfo>>();
		rows.add(row("after the last bus", "p0", false, 10, "s15"));
		rows.add(row("before the first bus", "a0", false, 20, "s15"));
		rows.add(row("far", "s15", false, 800, "s15"));
		rows.add(row("near", "s15", false, 300, "s15"));
		// Its down arrival starts with l and so is marked live, which puts it ahead of nearer rows
		// with no live stop.
		rows.add(row("live the other way", "s15", false, 900, "l2"));
		Collections.sort(rows, new NearbyStopComparator());
		assertEquals(Arrays.asList("live the other way", "near", "far", "before the first bus", "after the last bus"), names(rows));
	}

	private static Map<String, NearbyStopInfo> row(String name, String arrival, boolean live, int distance, String downArrival) {
		Map<String, NearbyStopInfo> row = new HashMap<String, NearbyStopInfo>();
		row.put("up", stop(name, arrival, live, distance));
		if (downArrival != null) {
			// The down stop copies the name and distance, and counts as live when its arrival
			// string starts with l.
			row.put("down", stop(name, downArrival, downArrival.startsWith("l"), distance));
		}
		return row;
	}

	private static NearbyStopInfo stop(String name, String arrival, boolean live, int distance) {
		NearbyStopInfo stop = new NearbyStopInfo();
		stop.setStopShortName(name);
		stop.setArrivalTime(arrival);
		stop.setLive(live);
		stop.setDistance(distance);
		return stop;
	}

	private static List<String> names(List<Map<String, NearbyStopInfo>> rows) {
		List<String> names = new ArrayList<String>();
		for (Map<String, NearbyStopInfo> row : rows) {
			// Rows are named by their up stop only.
			names.add(row.get("up").getStopShortName());
		}
		return names;
	}
}
