/*
 * With a fix at the airport, far from any stop, the error page appears. Its "change address" popup
 * leads to the locate screen, and picking 星海广场 there opens the nearby page with that place's
 * stops.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dalretia.pandabus.AppHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** No stop near the fix: the error page's "change address" leads to the stops at the place picked. */
@RunWith(RobolectricTestRunner.class)
public class NoNearbyStopErrorTest {

	@Test
	public void changeAddressFromTheErrorPage() {
		AppHost host = new AppHost();
		NearbyPage.launch(host);
		host.fix(38.9657, 121.5386); // the airport, 7 km from the nearest stop
		ErrorActivity error = host.top(ErrorActivity.class);
		assertEquals("There are no bus stops near you.", ((TextView) error.findViewById(R.id.error_message)).getText().toString());

		// Row 0 of the popup is "change address", the first of its rows.
		NearbyPage.chooseLocation(host, error.findViewById(R.id.error_change_address), 0);
		NearbyPage.pickPlace(host, "星海广场");
		NearbyStopActivity nearby = NearbyPage.current(host);
		// The first row is a stop at 星海广场 itself, about 10 m from the picked place.
		assertEquals(Arrays.asList("10", "min/bus", "13路", "> 胜利广场 bound", "星海广场 | about 10 m"), NearbyPage.rows(nearby).get(0));
	}
}
