/*
 * Runs MainActivity's timeout check by hand, twice, instead of waiting for its timer. With the
 * test server stopped but a location fix given, the check shows the connection error. Restarting
 * the server and tapping try again reconnects the socket client. A second run of the check then
 * shows the location error, whose button opens the change-city page inside the menu.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.TestBus;
import com.dalretia.pandabus.ui.common.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * MainActivity's 20 s check (run here at once): a fix but no reply from the server leads to "try
 * again", which reconnects and locates again; no fix then leads to the city list.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeoutErrorTest {

	@Test
	public void connectTimeoutRetryThenLocateTimeout() throws Exception {
		AppHost host = new AppHost();
		TestBus.server().stop();
		MainActivity main = NearbyPage.launch(host);
		host.fix(NearbyPage.STATION_LAT, NearbyPage.STATION_LNG);
		// CheckTimerTask is an inner class, so it is created through the activity instance and run
		// directly on the test thread.
		main.new CheckTimerTask().run();
		ErrorActivity connect = host.top(ErrorActivity.class);
		assertEquals("The connection timed out. Please try again.", message(connect));

		TestBus.server().start();
		connect.findViewById(R.id.error_try_again).performClick();
		host.top(MainActivity.class);
		assertTrue(Session.socketClient.isConnect());

		main.new CheckTimerTask().run();
		ErrorActivity locate = host.top(ErrorActivity.class);
		assertEquals("Your location could not be found.", message(locate));
		locate.findViewById(R.id.error_try_again).performClick();
		MenuActivity menu = host.top(MenuActivity.class);
		assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof ChangeCityActivity);
	}

	private static String message(ErrorActivity error) {
		return ((TextView) error.findViewById(R.id.error_message)).getText().toString();
	}
}
