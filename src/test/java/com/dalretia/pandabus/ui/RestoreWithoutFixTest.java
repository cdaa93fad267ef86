/*
 * Sends the Home key's close-dialogs broadcast, leaves and returns with no location, and runs 15
 * seconds of main-looper time so the location timeout brings up ErrorActivity. After trying again
 * and picking Dalian through ChangeCityTest.pick, a pull on the nearby list must disable it at
 * once and enable it again when the stops come back.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalretia.pandabus.AppHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Back from Home with no fix: the location timeout's error page, and after a city is chosen a pull still refreshes. */
@RunWith(RobolectricTestRunner.class)
public class RestoreWithoutFixTest {

	@Test
	public void backFromHomeWithoutAFixTimesOutAndTheNextPullStillRefreshes() {
		AppHost host = new AppHost();
		NearbyPage.open(host);
		// The "reason" extra "homekey" marks the broadcast as a press of the Home button.
		host.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		host.settle();
		host.leaveAndReturn(true); // and no fix comes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		host.top(ErrorActivity.class).findViewById(R.id.error_try_again).performClick();
		ChangeCityTest.pick(host, host.top(MenuActivity.class), "大连");
		NearbyStopActivity nearby = NearbyPage.current(host);
		NearbyPage.pull(nearby);
		// The list being disabled right after the pull shows that a refresh started.
		assertFalse(nearby.lv_nearbyStop.isEnabled());
		host.waitFor("the stops again", () -> nearby.lv_nearbyStop.isEnabled());
	}
}
