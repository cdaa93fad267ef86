/*
 * Static helpers act out what a user does around the nearby-stops page, for the tests of its jobs.
 * launch reaches MainActivity through the splash screen with preferences set to skip the story and
 * the tutorial. open adds a fix at the railway station and waits through current until the menu's
 * nearby page lists stops. rows, row, swipe, pull and tap work on that page's list, and the
 * gestures are all built from drag's synthetic touch events. The location popup helpers and
 * pickPlace cover choosing a place on the locate screen.
 */
package com.dalretia.pandabus.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dalretia.pandabus.AppHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What a user does on and around the nearby-stops page, for the tests of its jobs. */
final class NearbyPage {

	/** The railway station in Dalian: 13路 and 2路 stop there. */
	static final double STATION_LAT = 38.9212, STATION_LNG = 121.6305;

	private NearbyPage() {
	}

	/** A later run (no story, no tutorial) up to MainActivity, locating. */
	static MainActivity launch(AppHost host) {
		// Written with commit before the splash launch, so SplashActivity reads them on its first
		// start: isFirstOpen "n" skips the story and nearbyTutorial true skips the tutorial.
		host.app.getSharedPreferences("Pandabus", Context.MODE_PRIVATE).edit().putString("isFirstOpen", "n")
				.putBoolean("nearbyTutorial", true).commit();
		host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		return host.top(MainActivity.class);
	}

	/** Launches, gets a fix at the station, and returns the menu's nearby page once it lists stops. */
	static NearbyStopActivity open(AppHost host) {
		launch(host);
		host.fix(STATION_LAT, STATION_LNG);
		return current(host);
	}

	/** The menu's page in front once it lists stops. */
	static NearbyStopActivity current(AppHost host) {
		MenuActivity menu = host.top(MenuActivity.class);
		// Two waits in order: first the menu's page becomes the nearby page, then its list fills.
		host.waitFor("the nearby page", () -> menu.getLocalActivityManager().getCurrentActivity() instanceof NearbyStopActivity);
		NearbyStopActivity nearby = (NearbyStopActivity) menu.getLocalActivityManager().getCurrentActivity();
		host.waitFor("nearby stops", () -> rows(nearby).size() > 0);
		return nearby;
	}

	/** The texts of each stop row, top down. */
	static List<List<String>> rows(NearbyStopActivity nearby) {
		List<List<String>> rows = new ArrayList<List<String>>();
		ListView list = nearby.lv_nearbyStop;
		// Only the list's attached children are read, so the rows are the ones currently laid out.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Only views that have a route text count as stop rows; the header and other children
			// are skipped.
			if (row.findViewById(R.id.tv_route) != null) {
				rows.add(AppHost.texts(row));
			}
		}
		return rows;
	}

	/** The row view of the stop row at index (the list's header comes first). */
	static View row(NearbyStopActivity nearby, int index) {
		// Child 0 is the header, so stop row n is child n + 1; this holds while the list is
		// scrolled to its top.
		return nearby.lv_nearbyStop.getChildAt(index + 1);
	}

	/** Drags a finger across a stop row: dx < 0 to the left, dx > 0 to the right. */
	static void swipe(NearbyStopActivity nearby, int index, int dx) {
		View row = row(nearby, index);
		// The drag runs along the row's vertical centre, starting from the list's horizontal
		// centre.
		float x = nearby.lv_nearbyStop.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		drag(nearby.lv_nearbyStop, x, y, x + dx, y);
	}

	/** Pulls the list down from its top. */
	static void pull(NearbyStopActivity nearby) {
		float x = nearby.lv_nearbyStop.getWidth() / 2f;
		// A 400 px downward drag starting near the top of the list, from y 40 to y 440.
		drag(nearby.lv_nearbyStop, x, 40, x, 440);
	}

	/** Taps a stop row: the route detail opens. */
	static void tap(NearbyStopActivity nearby, int index) {
		View row = row(nearby, index);
		float x = nearby.lv_nearbyStop.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// A drag that ends where it starts acts as a tap.
		drag(nearby.lv_nearbyStop, x, y, x, y);
		// Advances the main looper's clock 500 ms so the work the tap queued with a delay gets to
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static void drag(View v, float x0, float y0, float x1, float y1) {
		// Every event shares the down time t: the down is at t, ten moves follow 10 ms apart, and
		// the up comes at t + 120.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int k = 1; k <= 10; k++) {
			// Each move covers a tenth of the way: from x0 100 to x1 -100, the first move is at 80
			// and the tenth at -100.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 10,
					y0 + (y1 - y0) * k / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Opens the "my location" popup with the button and taps one of its rows. */
	static void chooseLocation(AppHost host, View button, int row) {
		// The row is passed both as the position and as the id.
		popupRows(host, button).performItemClick(null, row, row);
		host.settle();
	}

	/** Opens the "my location" popup with the button: change address, current location, recent places. */
	static ListView popupRows(AppHost host, View button) {
		button.performClick();
		host.settle();
		// The popup's row list is taken from the latest popup window, the one the button just
		// opened.
		return (ListView) shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_change_loc);
	}

	/** On the locate screen: types the place's name, searches, and taps the first place found. */
	static void pickPlace(AppHost host, String name) {
		JourneyPlannerLocateActivity locate = host.top(JourneyPlannerLocateActivity.class);
		EditText field = (EditText) locate.findViewById(R.id.et_locate);
		field.setText(name);
		// The done action starts the search the same way the keyboard's done key would.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		ListView places = (ListView) locate.findViewById(R.id.lv_desc);
		// The wait ends once the result list has an adapter with at least one place.
		host.waitFor("places named " + name, () -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
		places.performItemClick(null, 0, 0);
		host.settle();
	}
}
