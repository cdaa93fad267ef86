/*
 * These tests cover the nearby-stops page and two of its parts. The main test opens the page at
 * the station and checks the rows, the closing of the real-time dialog and its spinner, pull to
 * refresh, and a right swipe to the other direction. It then stores a boarding alarm and reopens
 * the page through the menu, so the alarm's polling and the page's own arrivals run together.
 * Separate tests render adapter rows for the no-bus codes and check that a tap after an open row
 * has scrolled away counts as a click.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.protocol.vo.NearbyStopInfo;
import com.dalretia.pandabus.ui.adapter.NearbyStopAdapter;
import com.dalretia.pandabus.ui.db.AlarmMgmtDbUtils;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;
import com.dalretia.pandabus.ui.vo.AlarmStop;
import com.dalretia.pandabus.widget.ImageDialog;
import com.dalretia.pandabus.widget.OnSwipeItemListener;
import com.dalretia.pandabus.widget.RefreshableListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home page: the stops around the fix with route, direction, distance and arrival, live arrivals
 * polled with GNSLD (also while a boarding alarm polls its own), pull to refresh, swipe right for the
 * other direction.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyStopActivityTest {

	@Test
	public void nearbyStopsWithLiveArrivals() {
		AppHost host = new AppHost();
		NearbyStopActivity nearby = NearbyPage.open(host);
		// at 09:00 a 13路 bus is one stop before the station, a 2路 three stops before 胜利广场
		assertEquals(Arrays.asList("Arriving", "13路", "> 星海广场 bound", "火车站 | about 20 m"), NearbyPage.rows(nearby).get(0));
		// The row's second text is left out of the comparison.
		assertEquals(Arrays.asList("3", "2路", "> 火车站 bound", "胜利广场 | about 360 m"),
				without(NearbyPage.rows(nearby).get(1), 1));

		// the live routes' arrivals come back and close the "requesting real-time data" dialog
		Dialog requesting = null;
		// The last ImageDialog shown is taken as the real-time request dialog; it is copied to the
		// final shown so the lambda can use it.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ImageDialog) {
				requesting = d;
			}
		}
		Dialog shown = requesting;
		host.waitFor("live arrivals", () -> !shown.isShowing());
		// its spinner stops with it
		View spinner = shown.findViewById(R.id.loading_up);
		// The rotation is unchanged after 300 ms more of looper time, which shows the spinner's
		// animation stopped.
		float angle = spinner.getRotation();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(angle, spinner.getRotation(), 0f);

		NearbyPage.pull(nearby);
		// The list is disabled while the refresh runs and enabled again when the stops are back.
		assertFalse(nearby.lv_nearbyStop.isEnabled());
		host.waitFor("the stops again", () -> nearby.lv_nearbyStop.isEnabled());

		// Dragging row 1 right by 200 px swaps it to the other direction; the 300 ms idle lets its
		// animation finish.
		NearbyPage.swipe(nearby, 1, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(Arrays.asList("8", "min/bus", "2路", "> 港湾广场 bound", "火车站 | about 10 m"), NearbyPage.rows(nearby).get(1));

		// a boarding alarm on 13路 at the station polls too: it fires, and the page still gets its arrivals
		new AlarmMgmtDbUtils(host.app).insertAlarm(boardingAlarm());
		// Leaving for another page and coming back makes the menu host a new nearby page, which
		// now runs with the stored alarm.
		MenuActivity.jumpToPage(ActivitysEnum.FAV_STOP_MANAGEMENT);
		host.settle();
		MenuActivity.jumpToPage(ActivitysEnum.NEARBY_STOP);
		MenuActivity menu = host.top(MenuActivity.class);
		// The wait ends once the current page is a different instance from the old one.
		host.waitFor("the page again", () -> menu.getLocalActivityManager().getCurrentActivity() != nearby);
		NearbyStopActivity again = NearbyPage.current(host);
		// Exactly one arriving broadcast, for route 703, the route boardingAlarm sets.
		host.waitFor("the boarding alarm", () -> arriving(host).equals(Collections.singletonList(703)));
		View radar = NearbyPage.row(again, 0).findViewById(R.id.ns_live_radar);
		// The radar on row 0 animating shows that the page still got its arrivals while the alarm
		// polls.
		host.waitFor("live arrivals", () -> ((AnimationDrawable) radar.getBackground()).isRunning());
	}

	@Test
	public void noBusBeforeTheFirstAndAfterTheLastBus() {
		List<Map<String, NearbyStopInfo>> rows = new ArrayList<Map<String, NearbyStopInfo>>();
		// The two rows are the same except for the seventh field, "a0" or "p0", and both must
		// render with no time, no unit and the no-bus icon.
		for (String code : new String[] { "a0", "p0" }) {
			Map<String, NearbyStopInfo> row = new HashMap<String, NearbyStopInfo>();
			row.put("up", new NearbyStopInfo("705,23路,1010,劳动公园,1,中山广场," + code + ",0,38.911,121.629,120"));
			rows.add(row);
		}
		// An empty SparseArray is passed as the adapter's third argument.
		NearbyStopAdapter adapter = new NearbyStopAdapter(RuntimeEnvironment.getApplication(), rows, new SparseArray<String>());
		for (int i = 0; i < rows.size(); i++) {
			// A null convertView makes each row build a fresh view.
			View cell = adapter.getView(i, null, new FrameLayout(RuntimeEnvironment.getApplication()));
			assertEquals("", ((TextView) cell.findViewById(R.id.tv_time)).getText().toString());
			assertEquals("", ((TextView) cell.findViewById(R.id.tv_unit)).getText().toString());
			assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_no_bus).getVisibility());
			assertTrue(cell.findViewById(R.id.ns_live_radar).getVisibility() != View.VISIBLE);
		}
	}

	@Test
	public void aTapAfterTheOpenRowScrolledAwayIsAClick() {
		// A bare Activity hosts a RefreshableListView that stands alone, outside the nearby page.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RefreshableListView list = new RefreshableListView(activity);
		// 40 rows, each at least 100 px high, so the list can scroll far enough to move an open
		// row out of sight; each row carries the nearby cell's id.
		list.setAdapter(new ArrayAdapter<String>(activity, 0, Collections.nCopies(40, "")) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				FrameLayout row = new FrameLayout(activity);
				row.setId(R.id.nearbystop_cell_layout);
				row.setMinimumHeight(100);
				return row;
			}
		});
		// The swipe callbacks do nothing; only the click listener records anything.
		list.setOnItemSwipeListener(new OnSwipeItemListener() {
			public void onLeftSwipe(View view, int position) { }
			public void onSwipeRight(View view, int position) { }
			public void onCloseItemView(int position) { }
		});
		List<Integer> clicked = new ArrayList<Integer>();
		list.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		// a row swiped open, then scrolled out of sight
		View row = list.getChildAt(2);
		// A 200 px drag to the left, from x 100 to -100, opens row 2.
		NearbyPage.drag(list, 100, row.getTop() + 50, -100, row.getTop() + 50);
		// Selecting position 30 scrolls the open row out of the laid-out children.
		list.setSelection(30);
		shadowOf(Looper.getMainLooper()).idle();
		row = list.getChildAt(1);
		// A drag that ends where it starts, on the second child now shown, is a tap.
		NearbyPage.drag(list, 100, row.getTop() + 50, 100, row.getTop() + 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The tap must come through as exactly one click, at the list's first visible position.
		assertEquals(Collections.singletonList(list.getFirstVisiblePosition()), clicked);
	}

	/**
	 * Returns a copy of the texts with the element at the index removed; the list passed in is
	 * left as it was.
	 */
	private static List<String> without(List<String> texts, int index) {
		List<String> out = new ArrayList<String>(texts);
		out.remove(index);
		return out;
	}

	private static AlarmStop boardingAlarm() {
		// A boarding alarm at the station (stop 1001, sequence 5) for route 703 13路, switched on,
		// in city "dl".
		AlarmStop alarm = new AlarmStop();
		alarm.setStopId(1001);
		alarm.setStopName("火车站");
		alarm.setSequence(5);
		alarm.setLatitude(38.9212);
		alarm.setLongitude(121.6305);
		alarm.setRouteId(703);
		alarm.setRouteName("13路");
		alarm.setDestination("胜利广场");
		alarm.setSwitcher(true);
		alarm.setCityCode("dl");
		alarm.setType(1);
		return alarm;
	}

	/** The routes of the "bus arriving" broadcasts sent. */
	static List<Integer> arriving(AppHost host) {
		List<Integer> routes = new ArrayList<Integer>();
		for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
			if ("com.dalretia.pandabus.realtime.arriving".equals(i.getAction())) {
				@SuppressWarnings("unchecked")
				List<Integer> ids = (List<Integer>) i.getSerializableExtra("routeIds");
				routes.addAll(ids);
			}
		}
		return routes;
	}
}
