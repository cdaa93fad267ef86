/*
 * Registers an account, logs out and opens "forgot password" from the login page, which reuses
 * LocalRegisterActivity with a reset title. The same code flow then sets a new password. The old
 * password is refused afterwards, and the new one logs in to the nearby stops.
 */
package com.dalretia.pandabus.ui;

import static com.dalretia.pandabus.ui.Screens.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dalretia.pandabus.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13: "forgot password" sets a new password with the code the server sent and returns to the login page. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

	@Test
	public void resetPasswordThenLogIn() {
		AppHost host = new AppHost();
		MenuActivity menu = start(host);
		register(host, menu, "13800000003", "secret");
		tap(host, logout(host, menu), R.id.local_login_forget);
		Activity form = host.top(LocalRegisterActivity.class);
		assertEquals("Reset password", texts(form).get(1));
		submitWithCode(host, form, "13800000003", "fresh");

		LoginActivity login = page(host, menu, LoginActivity.class);
		logIn(host, login, "13800000003", "secret");
		assertEquals("Wrong phone number or password.", toast(host));
		logIn(host, login, "13800000003", "fresh");
		page(host, menu, NearbyStopActivity.class);
	}
}
