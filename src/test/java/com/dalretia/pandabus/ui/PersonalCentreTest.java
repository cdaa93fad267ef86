/*
 * Registers a phone account through the Screens helpers, then works the personal centre: a rename,
 * a password change with its error toasts, binding and unbinding three social accounts, and
 * logging out. It checks the page texts and the state AccessTokenKeeper holds. Each bind is also
 * checked against the posted() lists of the Weibo, Tencent and RennClient classes. Last it logs
 * back in to show which of the new passwords took effect.
 */
package com.dalretia.pandabus.ui;

import static com.dalretia.pandabus.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.ui.common.AccessTokenKeeper;
import com.dalretia.pandabus.ui.common.AccessTokenKeeper.ACCOUNT_TYPE;
import com.renn.rennsdk.RennClient;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: the personal centre of a phone account: name, password, bound social accounts, logging out. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

	@Test
	public void renameChangePasswordBindAndLogOut() {
		AppHost host = new AppHost();
		MenuActivity menu = start(host);
		register(host, menu, "13800000004", "secret");
		// Once logged in, menu row 0 opens the personal centre.
		Activity centre = row(host, menu, 0);
		assertTrue(texts(centre).containsAll(Arrays.asList("Logged in with a Pandabus account", "13800000004", "Change password")));

		tap(host, centre, R.id.rl_person_info_change_name);
		Activity modify = host.top(PersonalInfoModifyActivity.class);
		type(modify, R.id.local_modify_name, "Panda");
		tap(host, modify, R.id.btn_commit);
		page(host, menu, PersonalInfoActivity.class);
		// The new name shows both in menu row 0 and on the centre page.
		assertEquals("Panda", rowText(0));
		assertTrue(texts(centre).contains("Panda"));

		tap(host, centre, R.id.rl_person_info_change_password);
		modify = host.top(PersonalInfoModifyActivity.class);
		changePassword(host, modify, "wrong", "new1", "new1");
		assertEquals("The old password is wrong.", toast(host));
		// A confirmation that differs from the new password is refused with this toast.
		changePassword(host, modify, "secret", "new1", "new2");
		assertEquals("Please fill in all fields.", toast(host));
		changePassword(host, modify, "secret", "new1", "new1");
		page(host, menu, PersonalInfoActivity.class);

		tap(host, centre, R.id.bind_btn_sina);
		tap(host, centre, R.id.bind_btn_qq);
		tap(host, centre, R.id.bind_btn_renren);
		assertEquals(3, AccessTokenKeeper.getBindings(host.app).size());
		// Each of the three binds leaves one binding and one recorded post with its SDK class.
		assertEquals(1, Weibo.posted().size());
		assertTrue(Tencent.posted().get(0).startsWith("share/add_share "));
		assertEquals(1, RennClient.posted().size());
		// A second tap on the QQ button unbinds it, which leaves two bindings.
		tap(host, centre, R.id.bind_btn_qq);
		assertEquals(null, AccessTokenKeeper.readOutBinder(host.app, ACCOUNT_TYPE.QQ));
		assertEquals(2, AccessTokenKeeper.getBindings(host.app).size());

		tap(host, centre, R.id.local_logout);
		LoginActivity login = page(host, menu, LoginActivity.class);
		assertEquals("Log in", rowText(0));
		assertFalse(AccessTokenKeeper.isLogin(host.app));
		// the password is the one confirmed
		logIn(host, login, "13800000004", "new2");
		// "new2" was only typed as a mismatched confirmation, so it does not log in.
		assertEquals("Wrong phone number or password.", toast(host));
		logIn(host, login, "13800000004", "new1");
		page(host, menu, NearbyStopActivity.class);
	}

	/**
	 * Fills the old, new and confirm fields in that order and taps commit; the caller then checks
	 * the toast or the page that follows.
	 */
	private static void changePassword(AppHost host, Activity modify, String old, String next, String confirm) {
		type(modify, R.id.local_modify_old_password, old);
		type(modify, R.id.local_modify_new_password, next);
		type(modify, R.id.local_modify_password_confirm, confirm);
		tap(host, modify, R.id.btn_commit);
	}
}
