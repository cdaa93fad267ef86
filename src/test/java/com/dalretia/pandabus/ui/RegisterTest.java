/*
 * Registers a phone number through the form opened from the login page and fetches the code from
 * the test server with Screens.submitWithCode. It then sets a nickname on the success page. The
 * name is checked in menu row 0, in AccessTokenKeeper's stored person info and, after logging out
 * and in again, in the welcome toast.
 */
package com.dalretia.pandabus.ui;

import static com.dalretia.pandabus.ui.Screens.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.ui.common.AccessTokenKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13: registering a phone account with the code the server sent, then naming it on the success page. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void registerWithCodeThenSetNickname() {
		AppHost host = new AppHost();
		MenuActivity menu = start(host);
		tap(host, row(host, menu, 0), R.id.local_register);
		Activity form = host.top(LocalRegisterActivity.class);
		// Text 1 of the form is its title, which tells registering apart from a reset on the
		// shared LocalRegisterActivity.
		assertEquals("Register", texts(form).get(1));
		submitWithCode(host, form, "13800000002", "secret");

		Activity success = host.top(LocalRegisterSuccessActivity.class);
		// Until a nickname is set, menu row 0 shows the phone number.
		assertEquals("13800000002", rowText(0));
		type(success, R.id.local_register_success_namechange, "Panda");
		tap(host, success, R.id.btn_commit);
		page(host, menu, NearbyStopActivity.class);
		assertEquals("Panda", rowText(0));
		assertEquals("Panda", AccessTokenKeeper.readPersonInfo(host.app).getUserName());
		// the name is the server's too: logging in again greets the new name
		logIn(host, logout(host, menu), "13800000002", "secret");
		assertEquals("Welcome back, Panda", toast(host));
	}
}
