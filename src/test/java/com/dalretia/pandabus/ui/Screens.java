/*
 * Static helpers that the account tests import to act as a user. Each tap first asserts the view
 * is shown, enabled and clickable, then resets toasts, so toast returns only a toast raised after
 * the last tap. Menu pages are read from the menu's LocalActivityManager. The account flows build
 * on each other: submitWithCode is askCode then submit, register adds skipping the nickname, and
 * logout returns the login page that logIn fills.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.TestBus;
import com.dalretia.pandabus.widget.MenuView;

import java.util.List;

import org.robolectric.shadows.ShadowToast;

/** What the account tests do as a user: start the app to the menu, tap menu rows, fill forms, read toasts. */
final class Screens {

	private Screens() {
	}

	/** A later run of the app, located in Dalian, up to the menu's nearby-stops page. */
	static MenuActivity start(AppHost host) {
		NearbyPage.open(host);
		return host.top(MenuActivity.class);
	}

	/** Taps a menu row and returns the page it opens. */
	static Activity row(AppHost host, MenuActivity menu, int row) {
		// Clicks through the static MenuView.lv_menu with row as both position and id; only rows
		// that are laid out can be reached.
		MenuView.lv_menu.performItemClick(MenuView.lv_menu.getChildAt(row), row, row);
		host.settle();
		return page(menu);
	}

	/** The text of a menu row. */
	static String rowText(int row) {
		// Reads the first child of the row's view group as its label.
		return ((TextView) ((ViewGroup) MenuView.lv_menu.getChildAt(row)).getChildAt(0)).getText().toString();
	}

	/** The page the menu shows. */
	static Activity page(MenuActivity menu) {
		return menu.getLocalActivityManager().getCurrentActivity();
	}

	/** Waits for the menu in front showing the page. */
	static <T extends Activity> T page(AppHost host, MenuActivity menu, Class<T> type) {
		// Both conditions are needed, because the menu can still host the page while another
		// activity is in front.
		host.waitFor(type.getSimpleName() + " in the menu", () -> host.top() == menu && type.isInstance(page(menu)));
		return type.cast(page(menu));
	}

	static List<String> texts(Activity a) {
		return AppHost.texts(a.getWindow().getDecorView());
	}

	/**
	 * Sets the text without settling; the tap that follows settles.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps a view a user can tap. */
	static void tap(AppHost host, Activity a, int id) {
		View v = a.findViewById(id);
		// Fails with the view's resource entry name when it is hidden, disabled or not clickable,
		// so such a view is never clicked.
		assertTrue("a tappable " + a.getResources().getResourceEntryName(id), v.isShown() && v.isEnabled() && v.isClickable());
		ShadowToast.reset();
		v.performClick();
		host.settle();
	}

	/** Waits for a toast (the last one since the last tap) and returns its text. */
	static String toast(AppHost host) {
		// Waits until any toast exists, then returns its first text.
		host.waitFor("a toast", () -> ShadowToast.getLatestToast() != null);
		return AppHost.texts(ShadowToast.getLatestToast().getView()).get(0);
	}

	/** On the register/reset form: types the tel, taps "Get code" and returns the code the server's log shows. */
	static String askCode(AppHost host, Activity form, String tel) {
		type(form, R.id.local_register_tel, tel);
		tap(host, form, R.id.local_get_msg);
		// The code is read from the test server's record for that number, and the wait covers the
		// request's round trip.
		host.waitFor("SMS code", () -> TestBus.server().lastSmsCode(tel) != null);
		return TestBus.server().lastSmsCode(tel);
	}

	/** On the register/reset form: types the code and the password twice, and submits. */
	static void submit(AppHost host, Activity form, String code, String password) {
		type(form, R.id.et_validate, code);
		type(form, R.id.local_register_password, password);
		type(form, R.id.local_register_password_confirm, password);
		tap(host, form, R.id.btn_register);
	}

	static void submitWithCode(AppHost host, Activity form, String tel, String password) {
		submit(host, form, askCode(host, form, tel), password);
	}

	/** Registers a phone account from the login page and skips the nickname: logged in, on nearby stops. */
	static void register(AppHost host, MenuActivity menu, String tel, String password) {
		tap(host, row(host, menu, 0), R.id.local_register);
		submitWithCode(host, host.top(LocalRegisterActivity.class), tel, password);
		// "Talk later" on the success page skips the nickname.
		tap(host, host.top(LocalRegisterSuccessActivity.class), R.id.btn_talk_later);
		page(host, menu, NearbyStopActivity.class);
	}

	/** Logs out from the personal centre; returns the login page. */
	static LoginActivity logout(AppHost host, MenuActivity menu) {
		tap(host, row(host, menu, 0), R.id.local_logout);
		return page(host, menu, LoginActivity.class);
	}

	/** Logs in by phone on the login page. */
	static void logIn(AppHost host, Activity login, String tel, String password) {
		type(login, R.id.local_login_tel, tel);
		type(login, R.id.local_login_password, password);
		tap(host, login, R.id.local_login_login);
	}
}
