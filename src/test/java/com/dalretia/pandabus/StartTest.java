/*
 * Starts the app from its launcher intent, the way the home screen does, and walks the start-up
 * screens through AppHost. The first test goes through the story pages, gets a location fix and
 * waits for the nearby-stops page. The second test sets the first-open preference beforehand and
 * expects the splash to lead straight to MainActivity.
 */
package com.dalretia.pandabus;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.dalretia.pandabus.ui.HelpActivity;
import com.dalretia.pandabus.ui.MainActivity;
import com.dalretia.pandabus.ui.MenuActivity;
import com.dalretia.pandabus.ui.SplashActivity;
import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.widget.SwipeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher opens the splash, the first run shows the story pages, then the app locates
 * the user in Dalian and lands on the menu's nearby-stops page with the stops the server returned.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunEndsOnNearbyStops() {
		AppHost host = new AppHost();
		host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		host.print("start-1");
		HelpActivity help = host.top(HelpActivity.class);
		host.print("start-2");
		SwipeView pages = (SwipeView) help.findViewById(R.id.help_content_view);
		// The start button is looked up in the last child, so the pager is scrolled to its last
		// page before the click.
		pages.scrollToPage(pages.getChildContainer().getChildCount() - 1);
		pages.getChildContainer().getChildAt(pages.getChildContainer().getChildCount() - 1)
				.findViewById(R.id.startBtn).performClick();
		// Lets the activity switch that the click starts run to completion before a fix is given.
		host.settle();
		host.print("start-3");
		// These are the coordinates MessageSenderTest sends in its GNS request, where the station
		// is the nearest stop.
		host.fix(38.9212, 121.6305);
		host.print("start-4");
		MenuActivity menu = host.top(MenuActivity.class);
		// The wait runs the looper until the menu's view tree shows the route name from the
		// server's reply.
		host.waitFor("nearby stops", () -> AppHost.texts(menu.getWindow().getDecorView()).contains("2路"));
		host.print("start-5");
	}

	@Test
	public void laterRunsSkipTheStory() {
		AppHost host = new AppHost();
		// Committed before launch, so the splash reads "n" and skips HelpActivity.
		host.app.getSharedPreferences("Pandabus", Context.MODE_PRIVATE).edit().putString("isFirstOpen", "n").commit();
		host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		host.top(MainActivity.class);
	}
}
