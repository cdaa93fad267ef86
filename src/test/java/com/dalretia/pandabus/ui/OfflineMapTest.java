/*
 * Drives the offline-map page under Robolectric the way a user would: it opens the menu on that
 * page, reads the city list through AppHost.texts, and taps, touches and types on real views. The
 * first test takes one city through an index-bar jump, a prefix search, a download, a pause, a
 * resume and a delete. It checks both the row texts and the DownloadCity record that
 * DownCityDbUtil reads back. The second test starts two downloads and checks the static
 * OfflineMapDownloadUtil.citiesStatus map, and the third feeds OfflineCityAdapter directly under a
 * German default locale. Download progress comes from moving the main looper's clock with idle, so
 * the millisecond amounts set how far a download gets.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.ui.adapter.OfflineCityAdapter;
import com.dalretia.pandabus.ui.common.OfflineMapDownloadUtil;
import com.dalretia.pandabus.ui.db.DownCityDbUtil;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;
import com.dalretia.pandabus.ui.vo.DownCityWrapper;
import com.dalretia.pandabus.ui.vo.DownloadCity;
import com.dalretia.pandabus.widget.SideBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Offline maps (menu row 9): find a city, download it with pause and resume, delete it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {

	@Test
	public void downloadPauseResumeAndDeleteACity() {
		AppHost host = new AppHost();
		MenuActivity menu = host.launch(MenuActivity.class, new Intent().putExtra("defaultPage", ActivitysEnum.OFFLINE_MAP.value()));
		OfflineMapActivity page = (OfflineMapActivity) menu.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) page.findViewById(R.id.lv_offline_city);
		String all = host.app.getString(R.string.undownload_city);
		// Only the first seven texts are compared: the header for cities not yet downloaded, then
		// each letter section followed by a city name and its size.
		assertEquals(List.of(all, "A", "鞍山", "24.0M", "B", "北京", "94.0M"), AppHost.texts(list).subList(0, 7));

		// the index bar: X brings up Xi'an
		assertFalse(AppHost.texts(list).contains("西安"));
		SideBar bar = (SideBar) page.findViewById(R.id.offline_sideBar);
		// Aims at the middle of the X cell, treating the bar as 28 equal cells in the order of
		// this string: X is at index 25, so y = height × 25.5 / 28.
		float y = bar.getHeight() * ("!*ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('X') + 0.5f) / 28;
		// A down and an up at the same point act as a tap on the bar, and settle lets the list
		// scroll before the check.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		host.settle();
		assertTrue(AppHost.texts(list).contains("西安"));

		// a search keeps the cities whose name starts with the text
		EditText search = (EditText) list.findViewById(R.id.et_offline_search);
		// Each search is set, submitted with the Done editor action and settled, so the list is
		// read after the submitted text has been applied.
		search.setText("大");
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		host.settle();
		// The search field sits inside the list, so its own text comes first among the list's
		// texts.
		assertEquals(List.of("大", all, "D", "大连", "45.0M"), AppHost.texts(list));
		// a text no city starts with finds none
		search.setText("大大");
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		host.settle();
		assertEquals(List.of("大大", all), AppHost.texts(list));
		// Goes back to the one-city result so that 大连 is the only city row for the download steps
		// below.
		search.setText("大");
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		host.settle();

		// download: the size grows with the progress; a pause keeps the progress in offlineCity
		row(list, "大连").findViewById(R.id.downloadBtn).performClick();
		idle(500);
		row(list, "大连").findViewById(R.id.downloadBtn).performClick();
		idle(1000);
		// One more second passes while paused; a stored value strictly between 0 and 100 shows
		// that the pause held the download short of the end.
		int percent = stored(host, "大连").getCompleted();
		assertTrue(percent > 0 && percent < 100);
		// The shown size is 45.0M × percent / 100 to one decimal: at 40 percent, 0.45 × 40 gives
		// "18.0M/45.0M".
		assertTrue(AppHost.texts(row(list, "大连")).contains(String.format("%.1fM/45.0M", 0.45 * percent)));

		// resumed, it goes on to the end and moves to the downloaded cities
		row(list, "大连").findViewById(R.id.downloadBtn).performClick();
		idle(2000);
		// When finished, the row moves under the downloaded header with no letter section.
		assertEquals(List.of("大", host.app.getString(R.string.downloaded_city), "大连", "45.0M"), AppHost.texts(list));
		assertEquals(100, stored(host, "大连").getCompleted());

		// a long press offers to delete it
		int position = list.getPositionForView(row(list, "大连"));
		// Calls the long-click listener directly, passing the row's position as both position and
		// id.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, "大连"), position, position);
		host.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains(
				host.app.getString(R.string.offline_clear, "大连")));
		dialog.findViewById(R.id.yesButton).performClick();
		host.settle();
		// Confirming removes the record, and the city returns under the not-downloaded header with
		// its letter section.
		assertEquals(null, stored(host, "大连"));
		assertEquals(List.of("大", all, "D", "大连", "45.0M"), AppHost.texts(list));
	}

	@Test
	public void twoDownloadsAreTrackedApart() {
		AppHost host = new AppHost();
		MenuActivity menu = host.launch(MenuActivity.class, new Intent().putExtra("defaultPage", ActivitysEnum.OFFLINE_MAP.value()));
		ListView list = (ListView) menu.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv_offline_city);
		row(list, "鞍山").findViewById(R.id.downloadBtn).performClick();
		idle(1000);
		row(list, "北京").findViewById(R.id.downloadBtn).performClick();
		idle(1200);
		// Anshan is done and no longer tracked; Beijing still is
		assertEquals(100, stored(host, "鞍山").getCompleted());
		// Anshan had 1000 + 1200 ms and Beijing only 1200 ms; the static map keeps only the city
		// still downloading.
		assertEquals(Set.of("北京"), OfflineMapDownloadUtil.citiesStatus.keySet());
	}

	@Test
	public void theCityListTakesAnEmptyThenALongerListInACommaLocale() {
		// The default locale is JVM-wide, so it is saved here and restored in finally to keep it
		// from leaking into later tests.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			Context app = RuntimeEnvironment.getApplication();
			List<DownCityWrapper> cities = new ArrayList<DownCityWrapper>();
			// The adapter is built over an empty list, then given the two-entry list through
			// update.
			OfflineCityAdapter adapter = new OfflineCityAdapter(app, 0, cities, null);
			ListView list = new ListView(app);
			list.setAdapter(adapter);
			String all = app.getString(R.string.undownload_city);
			for (String city : new String[] { all, "大连" }) {
				OfflineMapCity c = new OfflineMapCity();
				c.setCity(city);
				DownCityWrapper w = new DownCityWrapper(c, 0);
				// The reference comparison works because the loop variable is the very string held
				// in all.
				w.setPinYin(city == all ? "%" : "dalian");
				cities.add(w);
			}
			adapter.update(cities, null);
			adapter.notifyDataSetChanged();
			// A ListView creates its rows only after measure and layout, so AppHost.texts would
			// find no rows without these calls.
			list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			// A size of 0 must read "0.0M" even with the German default, so the expected text
			// holds a point rather than a comma.
			assertEquals(List.of(all, "D", "大连", "0.0M"), AppHost.texts(list));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/**
	 * Searches only the children that are laid out, so a city scrolled off screen fails with an
	 * AssertionError just like a missing one.
	 */
	private static View row(ListView list, String city) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.texts(list.getChildAt(i)).contains(city)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(city + " not shown");
	}

	/**
	 * Moves the main looper's clock by ms and runs everything that falls due, which is what drives
	 * timed work such as download progress.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Opens a new DownCityDbUtil on each call and returns the first exact name match, or null when
	 * there is none. The connection is closed in finally even when a match returns early.
	 */
	private static DownloadCity stored(AppHost host, String city) {
		DownCityDbUtil db = new DownCityDbUtil(host.app);
		try {
			for (DownloadCity c : db.getAll()) {
				if (c.getCityName().equals(city)) {
					return c;
				}
			}
			return null;
		} finally {
			db.closeConnection();
		}
	}
}
