/*
 * Opens the city list as if no fix had come and picks 大连, so the nearby page opens without any
 * fix. It then chooses "Current location" (popup row 1) and compares the toast that follows with
 * an exact text.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Current location" on the nearby page before any fix gave a city: a toast says it cannot be had. */
@RunWith(RobolectricTestRunner.class)
public class CurrentLocationWithoutFixTest {

	@Test
	public void currentLocationBeforeAnyFixSaysSo() {
		AppHost host = new AppHost();
		// as the error page opens the city list when no fix came
		MenuActivity menu = host.launch(MenuActivity.class, new Intent().putExtra("defaultPage", ActivitysEnum.CHANGE_CITY.value()));
		// Picking the city is what opens the nearby page; host.fix is never called in this test.
		ChangeCityTest.pick(host, menu, "大连");
		NearbyStopActivity nearby = NearbyPage.current(host);
		NearbyPage.chooseLocation(host, nearby.changeLocationBtn, 1);
		assertEquals("\u65e0\u6cd5\u83b7\u53d6\u5f53\u524d\u4f4d\u7f6e", Screens.toast(host));
	}
}
