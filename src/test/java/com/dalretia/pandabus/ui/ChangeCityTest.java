/*
 * Covers the city list page: the hot-city block, then every city once in pinyin order, the side
 * index bar, the search box, and what picking a city or the GPS row does to the nearby page.
 * cities() reads the adapter from after its header views, so click positions add
 * getHeaderViewsCount; pick() does the same sum and is shared with CurrentLocationWithoutFixTest.
 * The last test sorts SupportCity objects with PinyinComparator alone, with no page.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.TestBus;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;
import com.dalretia.pandabus.ui.vo.SupportCity;
import com.dalretia.pandabus.widget.PinyinComparator;
import com.dalretia.pandabus.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Change city (menu row 8): the hot and indexed list of the supported cities, and picking one. */
@RunWith(RobolectricTestRunner.class)
public class ChangeCityTest {

	@Test
	public void listShowsHotCitiesThenEachCityOnceByPinyin() {
		AppHost host = new AppHost();
		// as the error page opens it when the city is not supported
		MenuActivity menu = host.launch(MenuActivity.class, new Intent().putExtra("defaultPage", ActivitysEnum.CHANGE_CITY.value()));
		ChangeCityActivity page = (ChangeCityActivity) menu.getLocalActivityManager().getCurrentActivity();
		ListView list = page.getListView();
		// The four hot cities lead and appear again in their pinyin place, giving 13 rows for 9
		// cities.
		assertEquals(List.of("北京", "大连", "青岛", "苏州", "北京", "成都", "大连", "杭州", "青岛", "沈阳", "苏州", "武汉", "厦门"),
				cities(list));
		// Only the rows on screen are read, so 沈阳, lower in the list, is not among them.
		List<String> top = AppHost.texts(list);
		assertTrue(top.containsAll(List.of(host.app.getString(R.string.hot_city_long), "B")));
		assertFalse(top.contains("沈阳"));

		// a finger on S in the index bar brings the S cities up
		SideBar bar = (SideBar) page.findViewById(R.id.sideBar);
		// The bar splits its height evenly among these 29 characters; S is at index 21, so its
		// middle is at height × 21.5 / 29.
		float y = bar.getHeight() * ("!#*ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('S') + 0.5f) / 29;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, y, 0));
		// A down and an up at the same point make a complete touch on the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		host.settle();
		assertTrue(AppHost.texts(list).containsAll(List.of("S", "沈阳", "苏州")));

		// the search keeps the cities whose name, pinyin or code starts with the text, each once
		EditText search = (EditText) list.findViewById(R.id.searchBar);
		// "s" matches the pinyin of 沈阳 and 苏州, and 苏州 comes back only once although it is both hot
		// and indexed.
		search.setText("s");
		host.settle();
		assertEquals(List.of("沈阳", "苏州"), cities(list));
		search.setText("");
		host.settle();
		// Clearing the text brings back all 13 rows, the hot block included.
		assertEquals(13, cities(list).size());

		// a scroll while no view holds the focus
		search.clearFocus();
		assertEquals(null, page.getCurrentFocus());
		// Calls the scroll callback with no focused view; the test passes if nothing throws.
		page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	@Test
	public void pickingACityRecentresNearbyStopsAndTheGpsCityComesBack() {
		AppHost host = new AppHost();
		MenuActivity menu = Screens.start(host);
		MenuActivity.jumpToPage(ActivitysEnum.CHANGE_CITY);
		host.settle();
		ListView list = ((ChangeCityActivity) menu.getLocalActivityManager().getCurrentActivity()).getListView();
		List<View> overlays = letterOverlays();
		// While the page is open, its floating letter is the only TextView added to the window
		// manager.
		assertEquals(1, overlays.size());
		int shenyang = list.getHeaderViewsCount() + cities(list).indexOf("沈阳");
		// getView with a null convertView builds a fresh row to pass as the clicked view.
		list.performItemClick(list.getAdapter().getView(shenyang, null, list), shenyang, shenyang);
		host.settle();
		NearbyStopActivity nearby = (NearbyStopActivity) menu.getLocalActivityManager().getCurrentActivity();
		// the page is gone, and its floating index letter with it
		assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(overlays.get(0)));
		assertTrue(AppHost.texts(nearby.getWindow().getDecorView()).contains("沈阳"));
		// the stops are asked for at Shenyang's centre
		host.waitFor("GNS at Shenyang", () -> TestBus.requests().stream()
				.anyMatch(r -> r.startsWith("GNS(2) sy;") && r.endsWith(";41.8057;123.4315;0")));

		// the GPS city row goes back to the stops where the user is
		MenuActivity.jumpToPage(ActivitysEnum.CHANGE_CITY);
		host.settle();
		list = ((ChangeCityActivity) menu.getLocalActivityManager().getCurrentActivity()).getListView();
		// The GPS row is found by its "gps" tag.
		list.findViewWithTag("gps").performClick();
		host.settle();
		View page = menu.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
		// 火车站 at about 20 m shows the stops are again around the fix.
		host.waitFor("stops at the station", () -> AppHost.texts(page).contains("火车站 | about 20 m"));
		// The default is true, so the check fails if the key was never written.
		assertFalse(host.app.getSharedPreferences("Pandabus", Context.MODE_PRIVATE).getBoolean("CityChanged", true));
	}

	/** Taps the city in the list of the menu's change-city page. */
	static void pick(AppHost host, MenuActivity menu, String city) {
		ListView list = ((ChangeCityActivity) menu.getLocalActivityManager().getCurrentActivity()).getListView();
		int row = list.getHeaderViewsCount() + cities(list).indexOf(city);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		host.settle();
	}

	/** The floating index letters in the window manager. */
	private static List<View> letterOverlays() {
		List<View> out = new ArrayList<View>();
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (v instanceof TextView) {
				out.add(v);
			}
		}
		return out;
	}

	@Test
	public void pinyinOrderPutsHotCitiesFirstAndTheHashGroupLast() {
		List<SupportCity> list = new ArrayList<SupportCity>();
		for (String c : new String[] { "aomen #", "suzhou hot", "anshan", "beijing hot", "chengdu" }) {
			SupportCity city = new SupportCity();
			city.setEnCityName(c.split(" ")[0]);
			// The # group gets code "#"; every other city gets the first two letters of its
			// pinyin.
			city.setCityCode(c.endsWith("#") ? "#" : c.substring(0, 2));
			city.setHotCity(c.endsWith("hot"));
			list.add(city);
		}
		// Expected order: hot cities first (beijing, then suzhou), the rest by pinyin, and the #
		// group last, although aomen would come first alphabetically.
		Collections.sort(list, new PinyinComparator());
		List<String> names = new ArrayList<String>();
		for (SupportCity city : list) {
			names.add(city.getEnCityName());
		}
		assertEquals(List.of("beijing", "suzhou", "anshan", "chengdu", "aomen"), names);
	}

	private static List<String> cities(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Starts after the header views, so out's indexes are list positions minus the header
		// count.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			out.add(((SupportCity) adapter.getItem(i)).getCityName());
		}
		return out;
	}
}
