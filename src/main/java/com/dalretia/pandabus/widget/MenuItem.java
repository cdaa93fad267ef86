/*
 * Immutable pairing of a menu title with its Intent; both fields are set only in the constructor
 * and there are no setters.
 */
package com.dalretia.pandabus.widget;

import android.content.Intent;

/**
 * One row of the side menu: its title and the Intent that opens its page. getIntent returns the
 * Intent given, not a copy, so changes to it stay with the row. A row with no page has a null
 * Intent.
 */
public class MenuItem {

	private String title;

	private Intent intent;

	public MenuItem(String title, Intent intent) {
		this.title = title;
		this.intent = intent;
	}

	public String getTitle() {
		return title;
	}

	public Intent getIntent() {
		return intent;
	}
}
