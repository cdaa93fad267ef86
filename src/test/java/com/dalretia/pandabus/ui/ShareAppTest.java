/*
 * Opens the More page from menu row 10, taps share, and reads the Intent that Robolectric recorded
 * as the next started activity. That Intent must be a chooser wrapping an ACTION_SEND of
 * text/plain whose text is the share_pandabus_message string.
 */
package com.dalretia.pandabus.ui;

import static com.dalretia.pandabus.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalretia.pandabus.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17: More → share offers the app's message to any app that takes plain text. */
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {

	@Test
	public void shareTheAppFromMore() {
		AppHost host = new AppHost();
		MenuActivity menu = start(host);
		MoreActivity more = (MoreActivity) row(host, menu, 10);
		more.findViewById(R.id.more_share).performClick();
		Intent chooser = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The actual send Intent is carried inside the chooser as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(host.app.getString(R.string.share_pandabus_message), send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
