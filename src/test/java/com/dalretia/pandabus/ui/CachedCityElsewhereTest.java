/*
 * Seeds the preferences with a cached 青岛 entry, starts the nearby page, then gives a fix in Dalian
 * far from any stop. The error page comes up, and CURRENT_CITY is rewritten to Dalian's entry. The
 * entry is one semicolon-separated string: name, pinyin, code, latitude, longitude and three
 * region names.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalretia.pandabus.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cached city is another one and has no stop near the fix: the city of the fix is cached instead. */
@RunWith(RobolectricTestRunner.class)
public class CachedCityElsewhereTest {

	@Test
	public void theCityOfTheFixReplacesTheCachedCity() {
		AppHost host = new AppHost();
		SharedPreferences prefs = host.app.getSharedPreferences("Pandabus", Context.MODE_PRIVATE);
		prefs.edit().putString("CURRENT_CITY", "青岛;qingdao;qd;36.0671;120.3826;山东省;青岛市;市南区").commit();
		NearbyPage.launch(host);
		host.fix(38.9657, 121.5386); // the airport in Dalian, 7 km from the nearest stop
		// The error page still comes up, since no stop is within reach of the fix.
		host.top(ErrorActivity.class);
		// Only the name, pinyin and code at the start are checked, not the coordinates.
		assertTrue(prefs.getString("CURRENT_CITY", "").startsWith("大连;dalian;dl;"));
	}
}
