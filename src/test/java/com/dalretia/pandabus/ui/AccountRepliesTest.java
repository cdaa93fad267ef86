/*
 * Runs the account screens against refusals from the server and checks the toast each one shows.
 * It covers a wrong code and an already registered number when registering, a wrong code and an
 * unknown number when resetting a password, and a stored token that the server does not recognise.
 * Each step builds on the one before: the number registered first is the one refused later.
 */
package com.dalretia.pandabus.ui;

import static com.dalretia.pandabus.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.ui.common.AccessTokenKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's refusals the account screens handle: a wrong code or a registered number on registering,
 * an unknown number or a wrong code on resetting, and a session the server no longer holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRepliesTest {

	@Test
	public void refusalsAndAnEndedSession() {
		AppHost host = new AppHost();
		MenuActivity menu = start(host);
		tap(host, row(host, menu, 0), R.id.local_register);
		Activity form = host.top(LocalRegisterActivity.class);
		// askCode returns the code the server issued, which is used after the wrong "000000" has
		// been refused.
		String code = askCode(host, form, "13800000005");
		submit(host, form, "000000", "secret");
		assertEquals("Wrong verification code.", toast(host));
		submit(host, form, code, "secret");
		tap(host, host.top(LocalRegisterSuccessActivity.class), R.id.btn_talk_later);

		// Registering the same number again after logging out must be refused.
		tap(host, logout(host, menu), R.id.local_register);
		submitWithCode(host, host.top(LocalRegisterActivity.class), "13800000005", "other");
		assertEquals("This number is already registered.", toast(host));
		tap(host, host.top(), R.id.local_register_back);

		// The forgotten-password flow reuses LocalRegisterActivity, so the form is found by that
		// class.
		tap(host, page(host, menu, LoginActivity.class), R.id.local_login_forget);
		form = host.top(LocalRegisterActivity.class);
		askCode(host, form, "13800000005");
		submit(host, form, "000000", "fresh");
		assertEquals("Wrong verification code.", toast(host));
		// The number is changed on the same form and the same wrong code is sent again; this time
		// the unknown number is the refusal shown.
		type(form, R.id.local_register_tel, "13900000005");
		submit(host, form, "000000", "fresh");
		assertEquals("This user does not exist.", toast(host));
		tap(host, form, R.id.local_register_back);

		// the stored session is one the server does not hold (ended or expired): renaming sends the user to log in
		logIn(host, page(host, menu, LoginActivity.class), "13800000005", "secret");
		page(host, menu, NearbyStopActivity.class);
		// Overwrites the stored token with a value the server never issued, which keeps the app
		// logged in on the device only.
		host.app.getSharedPreferences("pandabus_login", Context.MODE_PRIVATE).edit().putString("Token", "1").commit();
		tap(host, row(host, menu, 0), R.id.rl_person_info_change_name);
		Activity modify = host.top(PersonalInfoModifyActivity.class);
		type(modify, R.id.local_modify_name, "Panda");
		tap(host, modify, R.id.btn_commit);
		assertEquals("Your session has expired. Please log in again.", toast(host));
		page(host, menu, LoginActivity.class);
		// After the refusal the stored login is cleared, so row 0 offers logging in again.
		assertEquals("Log in", rowText(0));
		assertFalse(AccessTokenKeeper.isLogin(host.app));
	}
}
