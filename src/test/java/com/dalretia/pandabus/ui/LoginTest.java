/*
 * Registers a user, logs out to the login page, and tries three failing logins, each checked by
 * its toast, while menu row 0 still reads "Log in". The correct password then opens the nearby
 * page and welcomes the user. Row 0 shows the phone number and now opens the personal info page.
 * The stored session holds the expiry of TestBus.NOW plus 30 days and a 12-digit token.
 */
package com.dalretia.pandabus.ui;

import static com.dalretia.pandabus.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.TestBus;
import com.dalretia.pandabus.protocol.vo.PersonInfo;
import com.dalretia.pandabus.ui.common.AccessTokenKeeper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12: logging in by phone number and password from menu row 0. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void logInByPhoneAndPassword() {
		AppHost host = new AppHost();
		MenuActivity menu = start(host);
		register(host, menu, "13800000001", "secret");
		LoginActivity login = logout(host, menu);

		tap(host, login, R.id.local_login_login);
		// Tapping login with both fields empty is rejected before any request is sent.
		assertEquals("Please fill in all fields.", toast(host));
		logIn(host, login, "13900000000", "secret");
		assertEquals("This user does not exist.", toast(host));
		logIn(host, login, "13800000001", "wrong");
		assertEquals("Wrong phone number or password.", toast(host));
		// After the failures, the first menu row still offers login.
		assertEquals("Log in", rowText(0));

		logIn(host, login, "13800000001", "secret");
		page(host, menu, NearbyStopActivity.class);
		assertEquals("Welcome back, 13800000001", toast(host));
		assertEquals("13800000001", rowText(0));
		// the session is stored with the token and the expiry from their own fields of the reply
		PersonInfo person = AccessTokenKeeper.readPersonInfo(host.app);
		// The expiry is compared in epoch milliseconds, TestBus.NOW plus 30 days.
		assertEquals(TestBus.NOW.plus(Duration.ofDays(30)).toInstant().toEpochMilli(), person.getExpirationDate());
		assertTrue(person.getAccessToken(), person.getAccessToken().matches("\\d{12}"));
		assertTrue(row(host, menu, 0) instanceof PersonalInfoActivity);
	}
}
