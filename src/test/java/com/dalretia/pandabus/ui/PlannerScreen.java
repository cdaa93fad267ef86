/*
 * Wraps the journey planner for tests. The constructor starts the app through Screens.start and
 * reaches the planner from the menu or from the nearby page's navigate button. The methods then
 * open the pick screen, type, drag the map, tap rows and wait for trips. Calls share the planner
 * and locate fields: open sets locate, and type, drag, places, take and takeBubble read it, so
 * open must come before them. Every action settles or waits on AppHost so that the asserts see
 * finished work, and back waits until the pick screen has left the front.
 */
package com.dalretia.pandabus.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;

import java.util.ArrayList;
import java.util.List;

/** The journey planner (menu row 2) as a user reaches and works it: the started app, the pick screen, the trips. */
final class PlannerScreen {

	final AppHost host = new AppHost();
	final MenuActivity menu;
	JourneyPlannerActivity planner;
	JourneyPlannerLocateActivity locate;

	/**
	 * A later run of the app in Dalian, from the launcher to the nearby stops, then the planner: the menu's
	 * row, or the nearby page's navigate button.
	 */
	PlannerScreen(boolean fromNearby) {
		menu = Screens.start(host);
		if (fromNearby) {
			// From the nearby page the planner comes up as its own activity, found with host.top.
			// From the menu, jumpToPage swaps the page the menu hosts, which is read from its
			// LocalActivityManager.
			menu.getLocalActivityManager().getCurrentActivity().findViewById(R.id.bt_navigate).performClick();
			planner = host.top(JourneyPlannerActivity.class);
		} else {
			MenuActivity.jumpToPage(ActivitysEnum.JOURNEY_PLAN);
			host.settle();
			planner = (JourneyPlannerActivity) menu.getLocalActivityManager().getCurrentActivity();
		}
	}

	/** Taps the start (R.id.tv_from) or end (R.id.tv_to) field: the pick screen opens. */
	JourneyPlannerLocateActivity open(int field) {
		planner.findViewById(field).performClick();
		host.settle();
		locate = host.top(JourneyPlannerLocateActivity.class);
		return locate;
	}

	/** Drags the map there and waits for the bubble over the pin to name the place. */
	String drag(double lat, double lng) {
		TextView name = (TextView) locate.findViewById(R.id.tv_bubble);
		// Clearing the bubble first lets the wait tell a new name from the one shown before the
		// drag.
		name.setText("");
		locate.aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
		host.waitFor("place name", () -> name.isShown() && name.getText().length() > 0);
		return name.getText().toString();
	}

	/** Taps the bubble over the pin: the place is taken. */
	void takeBubble() {
		locate.findViewById(R.id.rl_bubble).performClick();
		back();
	}

	/** The pick screen finished: the planner is back in front before the picked place's broadcast is handled. */
	private void back() {
		host.follow();
		host.waitFor("planner in front", () -> !(host.top() instanceof JourneyPlannerLocateActivity));
	}

	/** Touches the text field and types. */
	void type(String text) {
		EditText et = (EditText) locate.findViewById(R.id.et_locate);
		// A down and an up touch at one moment come before setText, so the field is touched as a
		// user would before typing.
		long now = SystemClock.uptimeMillis();
		et.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		et.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		et.setText(text);
		host.settle();
	}

	ListView places() {
		return (ListView) locate.findViewById(R.id.lv_desc);
	}

	ListView trips() {
		return (ListView) planner.findViewById(R.id.lv_journey_list);
	}

	String field(int id) {
		return ((TextView) planner.findViewById(id)).getText().toString();
	}

	/** Waits for rows, then gives the texts of the rows shown. */
	List<String> rows(ListView lv) {
		// Waits until the list is shown and has at least one child, so an empty result blocks here
		// until the wait gives up.
		host.waitFor("rows", () -> lv.isShown() && lv.getChildCount() > 0);
		return shown(lv);
	}

	/**
	 * Flattens the texts of the laid-out rows in order, without waiting; with no rows it returns
	 * an empty list.
	 */
	static List<String> shown(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			out.addAll(AppHost.texts(lv.getChildAt(i)));
		}
		return out;
	}

	void tap(ListView lv, int position) {
		// Waits until the row at position is laid out, then clicks it with position as both
		// position and id.
		host.waitFor("row " + position, () -> lv.getChildCount() > position);
		lv.performItemClick(lv.getChildAt(position), position, position);
		host.settle();
	}

	/** Picks by typing and tapping the first place found. */
	void pick(int field, String keyword) {
		open(field);
		type(keyword);
		take();
	}

	/** Taps the first place found. */
	void take() {
		ListView lv = places();
		// Always takes row 0, the first place listed.
		host.waitFor("places", () -> lv.getChildCount() > 0);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		back();
	}

	/** Waits for trip rows whose texts contain the text. */
	List<String> trips(String text) {
		// Joins all row texts with "|" so the text may be found in any row, then rereads the rows
		// once it appears.
		host.waitFor("trips with " + text, () -> String.join("|", shown(trips())).contains(text));
		return rows(trips());
	}
}
