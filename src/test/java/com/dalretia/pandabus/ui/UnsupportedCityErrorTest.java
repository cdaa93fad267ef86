/*
 * Gives a location fix in Shanghai, which the app rejects with an error page naming the city; that
 * page's button opens the change-city page. The network is then switched off by clearing the
 * shadow's active network and broadcasting a connectivity change. The no-network page that appears
 * ignores try again until the network info is restored.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.dalretia.pandabus.AppHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A fix in a city the app does not serve: the error page leads to the city list. Then the network
 * goes: the no-network page stays until it is back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnsupportedCityErrorTest {

	@Test
	public void unsupportedCityThenNoNetwork() {
		AppHost host = new AppHost();
		NearbyPage.launch(host);
		host.fix(31.2317, 121.4726); // Shanghai
		ErrorActivity unsupported = host.top(ErrorActivity.class);
		assertEquals("Your city 上海市 is not supported yet. Please choose a supported city.",
				((TextView) unsupported.findViewById(R.id.error_message)).getText().toString());
		unsupported.findViewById(R.id.error_try_again).performClick();
		MenuActivity menu = host.top(MenuActivity.class);
		assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof ChangeCityActivity);
		host.leaveAndReturn(false); // an overlay comes and goes: still one no-network page below

		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the same network can be restored later.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		host.settle();
		// The main looper is advanced three seconds before the no-network page is looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ErrorActivity noNetwork = host.top(ErrorActivity.class);
		noNetwork.findViewById(R.id.error_try_again).performClick();
		host.settle();
		// With no network, try again leaves the page open.
		assertFalse(noNetwork.isFinishing());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Once the network is back, the same button leads back to the menu.
		noNetwork.findViewById(R.id.error_try_again).performClick();
		host.top(MenuActivity.class);
	}
}
