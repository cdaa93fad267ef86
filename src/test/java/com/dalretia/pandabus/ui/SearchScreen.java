/*
 * A test helper that starts the app, opens the search page from the menu and performs the inputs a
 * user would give it. Each action ends with host.settle(), so that any later read sees the page
 * after the action has been handled. The constructor must finish before any other method is
 * called, because every method reads search.
 */
package com.dalretia.pandabus.ui;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;

import java.util.List;

/** The search page (menu row 3) as a user reaches and works it: started app, typed keywords, tapped rows. */
final class SearchScreen {

	final AppHost host = new AppHost();
	final MenuActivity menu;
	SearchActivity search;

	/** A later run of the app in Dalian, from the launcher to the nearby stops, then the search row. */
	SearchScreen() {
		menu = Screens.start(host);
		search = (SearchActivity) page(ActivitysEnum.SEARCH);
	}

	/**
	 * Switches the menu's embedded page and returns the activity its LocalActivityManager now
	 * shows; callers cast it to the page they expect.
	 */
	Activity page(ActivitysEnum row) {
		MenuActivity.jumpToPage(row);
		host.settle();
		return menu.getLocalActivityManager().getCurrentActivity();
	}

	/** Types the keyword and presses the keyboard's done key. */
	void type(String keyword) {
		EditText et = (EditText) search.findViewById(R.id.et_search);
		et.setText(keyword);
		// Setting the text alone is not treated as a search here; the done action is sent as the
		// keyboard would send it.
		et.onEditorAction(EditorInfo.IME_ACTION_DONE);
		host.settle();
	}

	ListView list() {
		return (ListView) search.findViewById(R.id.lv_search);
	}

	/** The texts of the rows shown. */
	List<String> rows(ListView lv) {
		host.settle();
		return PlannerScreen.shown(lv);
	}

	void tap(ListView lv, int position) {
		// performItemClick needs a laid-out child at that position, so this waits until the list
		// has at least position+1 children; the position is also passed as the row id.
		host.waitFor("row " + position, () -> lv.getChildCount() > position);
		lv.performItemClick(lv.getChildAt(position), position, position);
		host.settle();
	}

	void click(int id) {
		search.findViewById(id).performClick();
		host.settle();
	}
}
