/*
 * Opens the More page in the menu and exercises its entries in turn: the story pages, rating,
 * feedback, about us with its site and mail links, and "teach me". Intents that leave the app are
 * read from host.outside through sentOut. The last step checks that the three tutorial flags were
 * reset and that the nearby page came back showing its tutorial.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;
import com.dalretia.pandabus.widget.SwipeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** More (menu row 10): the story, the tutorials again, rating, feedback and about us. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Test
	public void storyTutorialsRatingAndAboutUs() {
		AppHost host = new AppHost();
		MenuActivity menu = Screens.start(host);
		MenuActivity.jumpToPage(ActivitysEnum.MORE);
		host.settle();
		MoreActivity more = (MoreActivity) menu.getLocalActivityManager().getCurrentActivity();

		// the story pages, closed by the last page's button
		more.findViewById(R.id.more_story).performClick();
		// The story opens HelpActivity; its last page's start button is reached through the
		// SwipeView's child container, without scrolling to it.
		HelpActivity help = host.top(HelpActivity.class);
		SwipeView pages = (SwipeView) help.findViewById(R.id.help_content_view);
		pages.getChildContainer().getChildAt(pages.getChildContainer().getChildCount() - 1)
				.findViewById(R.id.startBtn).performClick();
		// host.top asserts that the menu is back in front.
		host.top(MenuActivity.class);

		// rating goes to the market; feedback has no service behind it here
		more.findViewById(R.id.more_comment).performClick();
		host.settle();
		assertTrue(sentOut(host, Intent.ACTION_VIEW, "market://details?id=com.dalretia.pandabus.ui"));
		// Feedback is only clicked; the step checks that this throws nothing.
		more.findViewById(R.id.more_advice).performClick();

		// about us: the website and a mail, then back
		more.findViewById(R.id.more_aboutus).performClick();
		AboutUsActivity about = host.top(AboutUsActivity.class);
		about.findViewById(R.id.about_url).performClick();
		about.findViewById(R.id.about_email).performClick();
		host.settle();
		assertTrue(sentOut(host, Intent.ACTION_VIEW, "http://www.transit-app.example/"));
		assertTrue(sentOut(host, Intent.ACTION_SENDTO, "mailto:support@transit-app.example"));
		about.findViewById(R.id.bt_back).performClick();
		host.top(MenuActivity.class);

		// "teach me" sets the tutorials to show again and shows the nearby stops' one
		more.findViewById(R.id.more_teach).performClick();
		host.settle();
		SharedPreferences prefs = host.app.getSharedPreferences("Pandabus", Context.MODE_PRIVATE);
		for (String tutorial : new String[] { "nearbyTutorial", "journeyDetailTutorial", "routeDetailTutorial" }) {
			// The default is true, so a missing key fails too; false on every flag means each
			// tutorial will show again.
			assertFalse(prefs.getBoolean(tutorial, true));
		}
		// "Teach me" also switches the menu to the nearby page, which is now its current activity.
		NearbyStopActivity nearby = (NearbyStopActivity) menu.getLocalActivityManager().getCurrentActivity();
		assertNotNull(nearby.findViewById(R.id.skip_tutorial));
		assertTrue(nearby.findViewById(R.id.skip_tutorial).isShown());
	}

	/**
	 * True if any intent sent out has the action and a URI equal to scheme + ":" + scheme-specific
	 * part. An intent with the action but no data throws NullPointerException here.
	 */
	private static boolean sentOut(AppHost host, String action, String data) {
		for (Intent i : host.outside) {
			if (action.equals(i.getAction()) && data.equals(i.getScheme() + ":" + i.getData().getSchemeSpecificPart())) {
				return true;
			}
		}
		return false;
	}
}
