/*
 * Checks 12-hour time formatting and pixel conversion on an xhdpi screen, then runs
 * getCurrentDatetime in a GMT offset chosen so that the local hour is 15.
 */
package com.dalretia.pandabus.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Shared helpers: times in 12 and 24 hours, and sizes in pixels and dips. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	@Config(qualifiers = "xhdpi")
	public void timesAndSizes() {
		assertEquals("12:30 pm", Utils.HourTimeFormat("12:30", "12"));
		assertEquals("01:05 pm", Utils.HourTimeFormat("13:05", "12"));
		// xhdpi has a density of 2, so 30 px is 15 dip.
		assertEquals(15, Utils.convertPixelToDip(RuntimeEnvironment.getApplication(), 30));
		// in a zone where it is now 3 pm
		TimeZone zone = TimeZone.getDefault();
		// At 09:xx UTC, 15-9+12 is 18, mod 24 is 18, and minus 12 gives +6, so GMT+6 reads 15; the
		// ±12 shift keeps the offset within -12..11.
		int offset = Math.floorMod(15 - (int) (System.currentTimeMillis() / 3600000 % 24) + 12, 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
		try {
			// 16 is accepted as well, in case the hour turns between picking the zone and reading
			// the time.
			assertTrue(Utils.getCurrentDatetime(), Utils.getCurrentDatetime().matches(".* 1[56]:..:.."));
		} finally {
			// The default zone is global to the JVM, so it is restored for later tests.
			TimeZone.setDefault(zone);
		}
	}
}
