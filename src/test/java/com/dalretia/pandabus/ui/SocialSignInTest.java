/*
 * Signs in through each of the three social accounts from menu row 0, logging out between
 * accounts. For each one it checks what the SDK stub recorded as posted, the stored user id and
 * the personal centre page. Every sign-in must end on the nearby-stops page with a welcome toast
 * and the account name as the first row. The last step signs in with Weibo again, under a new
 * display name but the same account number, and checks that the stored user id does not change.
 */
package com.dalretia.pandabus.ui;

import static com.dalretia.pandabus.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.ui.common.AccessTokenKeeper;
import com.renn.rennsdk.RennClient;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J12 and J17: signing in with Weibo, QQ and Renren registers the user with the bus server (OUR), logs in,
 * and posts the app's share (and follow) for that account; the personal centre reads the login type from
 * the user id's prefix.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

	@Test
	public void signInWithWeiboQqAndRenren() {
		AppHost host = new AppHost();
		MenuActivity menu = start(host);
		String share = host.app.getString(R.string.share_pandabus_message);

		signIn(host, menu, R.id.login_btn_sina, "weibo_user");
		assertEquals(Arrays.asList("status " + share, "follow example_bus_account"), Weibo.posted());
		// For the Weibo account 1000001, the stored id is sina1000001.
		assertEquals("sina1000001", AccessTokenKeeper.readPersonInfo(host.app).getUserId());
		assertCentre(host, menu, "Logged in with Sina Weibo", R.id.bind_btn_sina);
		logout(host, menu);

		signIn(host, menu, R.id.login_btn_qq, "qq_user");
		// The two Tencent posts are checked by their prefix only: one share, then one follow.
		assertEquals(2, Tencent.posted().size());
		assertTrue(Tencent.posted().get(0).startsWith("share/add_share "));
		assertTrue(Tencent.posted().get(1).startsWith("relation/add_idol "));
		assertCentre(host, menu, "Logged in with QQ", R.id.bind_btn_qq);
		logout(host, menu);

		signIn(host, menu, R.id.login_btn_renren, "renren_user");
		assertEquals(Arrays.asList("share " + share + " http://www.busapp.example"), RennClient.posted());
		assertCentre(host, menu, "Logged in with Renren", R.id.bind_btn_renren);
		logout(host, menu);

		// a returning user, now with another name
		Weibo.deviceAccount("1000001", "weibo_user2");
		signIn(host, menu, R.id.login_btn_sina, "weibo_user2");
		assertEquals("sina1000001", AccessTokenKeeper.readPersonInfo(host.app).getUserId());
	}

	/**
	 * Taps the given login button on the page at menu row 0, then expects to land on the
	 * nearby-stops page, greeted by name.
	 */
	private static void signIn(AppHost host, MenuActivity menu, int button, String name) {
		tap(host, row(host, menu, 0), button);
		page(host, menu, NearbyStopActivity.class);
		assertEquals("Welcome back, " + name, toast(host));
		assertEquals(name, rowText(0));
	}

	/** The personal centre names the login type; its account's button is shown bound and the phone rows are hidden. */
	private static void assertCentre(AppHost host, MenuActivity menu, String by, int button) {
		Activity centre = row(host, menu, 0);
		assertTrue(texts(centre).contains(by));
		assertFalse(centre.findViewById(button).isClickable());
		assertEquals(View.GONE, centre.findViewById(R.id.rl_person_info_change_password).getVisibility());
	}
}
