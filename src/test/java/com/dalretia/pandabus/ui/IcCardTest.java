/*
 * These Robolectric tests drive the transit-card page with a fake card that answers commands from
 * the static CARD map shared with CardIsoDep. The page is reached three ways: through the menu, by
 * a tech-discovered launch, and with NFC off or missing. A read is delivered by sending the shadow
 * adapter's dispatch intent with a tag from CardIsoDep.card(), so the map must be filled or
 * cleared before each send. host.settle() then lets the page's work finish before its texts, logo,
 * record tabs, upload request and help dialogs are checked.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dalretia.pandabus.AppHost;
import com.dalretia.pandabus.TestBus;
import com.dalretia.pandabus.icard.CardIsoDep;
import com.dalretia.pandabus.ui.adapter.IcHelpAdapter;
import com.dalretia.pandabus.ui.enums.ActivitysEnum;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The transit card page (menu row 6, or opened by a tag): reading a card over NFC and its prompts. */
@RunWith(RobolectricTestRunner.class)
public class IcCardTest {

	/**
	 * Static and shared with CardIsoDep, so whatever one test leaves in it is still there in the
	 * next; each test that reads a card fills or clears it first.
	 */
	private static final Map<String, String> CARD = CardIsoDep.CARD;

	/** A Qingdao card: 12.34 yuan, a 50 yuan top-up and a 2 yuan fare. */
	private static void qingdaoCard() {
		// Cleared first so that only the five commands put below get replies, whatever an earlier
		// test stored.
		CARD.clear();
		// Each key is a command the page sends and each value the reply the fake card gives; the
		// fields of a reply are concatenated separately so one can be changed without retyping the
		// rest.
		CARD.put("00A40000021001" + "00", "6F0A8408A00000000386982660" + "9000");
		CARD.put("805C000204", "000004D2" + "9000");
		// The readable fields here are the ones the test asserts: "00000000000012345678" becomes
		// the card id in the upload, and "20130101" and "20231231" become the shown range
		// "2013.01.01-2023.12.31".
		CARD.put("00B0950000", "000000000000000000" + "02" + "00000000000012345678" + "20130101" + "20231231" + "9000");
		// The record time "20130501083000" is shown as "2013-05-01 08:30", with the seconds
		// dropped; the next record's "20130502174500" becomes "2013-05-02 17:45".
		CARD.put("00B201C400", "0001" + "000000" + "00001388" + "02" + "000000000000" + "20130501083000" + "9000");
		CARD.put("00B202C400", "0002" + "000000" + "000000C8" + "06" + "000000000000" + "20130502174500" + "9000");
	}

	/** The phone's NFC, switched on or off. */
	private static NfcAdapter nfc(AppHost host, boolean on) {
		// Declared before the adapter is fetched, so the phone appears to have NFC hardware and
		// only the enabled flag differs between the on and off cases.
		shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(host.app);
		shadowOf(nfc).setEnabled(on);
		return nfc;
	}

	@Test
	public void theMenuPageReadsACardShowsItAndUploadsIt() throws Exception {
		AppHost host = new AppHost();
		NfcAdapter nfc = nfc(host, true);
		MenuActivity menu = Screens.start(host);
		// jumpToPage is static and acts on the menu that Screens.start just opened; settle lets
		// the switch finish before the page is looked up.
		MenuActivity.jumpToPage(ActivitysEnum.IC_CARD);
		host.settle();
		// The page runs inside the menu's LocalActivityManager, so it is fetched from there rather
		// than from the host's top activity.
		IcManagmentActivity page = (IcManagmentActivity) menu.getLocalActivityManager().getCurrentActivity();
		View screen = page.getWindow().getDecorView();
		// Before any tag arrives, the page shows the put-card prompt.
		assertTrue(AppHost.texts(screen).contains(host.app.getString(R.string.put_card_back)));

		// the card on the phone: the NFC service fills the tag into the page's dispatch intent
		qingdaoCard();
		// The tag answers from CARD as it stands when the page reads it, which is why qingdaoCard
		// runs just before this send.
		shadowOf(nfc).getIntent().send(host.app, 0, new Intent().putExtra(NfcAdapter.EXTRA_TAG, CardIsoDep.card()));
		host.settle();
		List<String> shown = AppHost.texts(screen);
		assertTrue(shown.containsAll(List.of("琴岛通", "12.34 yuan", "2013.01.01-2023.12.31")));
		// The logo is identified by the resource id its drawable was created from.
		assertEquals(R.drawable.qingdao, shadowOf(((ImageView) page.findViewById(R.id.ic_logo)).getDrawable()).getCreatedFromResId());
		// fares and top-ups go to their own tabs (Robolectric's TabHost shows both)
		assertEquals(List.of("Fare 2.00 yuan", "Time: 2013-05-02 17:45"), AppHost.texts(page.findViewById(R.id.charge_list)));
		assertEquals(List.of("Top-up +50.00 yuan", "Time: 2013-05-01 08:30"), AppHost.texts(page.findViewById(R.id.recharge_list)));
		// the read goes to the server: id, name, version, balance, records
		host.waitFor("ICI", () -> TestBus.requests().stream().anyMatch(r -> r.startsWith("ICI(26) dl;") && r.endsWith(
				";00000000000012345678;琴岛通;02;12.34 yuan;2013-05-01 08:30 +50.00,2013-05-02 17:45 2.00;")));

		// a card it can't read
		CARD.clear();
		// The same kind of tag, but with an empty map no command gets a reply.
		shadowOf(nfc).getIntent().send(host.app, 0, new Intent().putExtra(NfcAdapter.EXTRA_TAG, CardIsoDep.card()));
		host.settle();
		shown = AppHost.texts(screen);
		assertTrue(shown.contains(host.app.getString(R.string.not_support_card)));
		// The earlier balance must be gone, not just covered by the unsupported-card prompt.
		assertFalse(shown.contains("12.34 yuan"));

		// the help menu lists the supported phones and cities
		page.findViewById(R.id.ic_menu).performClick();
		// The help menu opened by ic_menu is the most recent popup.
		PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
		helpEntry(popup, host.app.getString(R.string.support_device)).performClick();
		host.settle();
		Dialog phones = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(phones.getWindow().getDecorView()).contains("Galaxy S III"));
		// The first dialog is closed and the menu reopened so that the next latest popup and
		// latest dialog are new ones.
		phones.findViewById(R.id.bt_back).performClick();
		page.findViewById(R.id.ic_menu).performClick();
		helpEntry(shadowOf(host.app).getLatestPopupWindow(), host.app.getString(R.string.support_city)).performClick();
		host.settle();
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Qingdao (Qindao Tong)"));
	}

	@Test
	public void sortingTheHelpListSortsTheRowsShown() {
		// A mutable ArrayList is passed because ArrayAdapter.sort reorders the list it holds; a
		// List.of list alone could not be sorted.
		IcHelpAdapter adapter = new IcHelpAdapter(RuntimeEnvironment.getApplication(), 0,
				new ArrayList<String>(List.of("Qingdao", "Dalian")));
		adapter.sort(Comparator.naturalOrder());
		// In natural order "Dalian" sorts before "Qingdao", so it becomes row 0.
		assertEquals("Dalian", adapter.getItem(0));
	}

	/**
	 * Returns the first view in the popup whose text matches; if nothing matches, out.get(0)
	 * throws IndexOutOfBoundsException and the test fails there.
	 */
	private static View helpEntry(PopupWindow popup, String text) {
		ArrayList<View> out = new ArrayList<View>();
		popup.getContentView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		return out.get(0);
	}

	@Test
	public void aCardTappedOutsideTheAppOpensThePageOnItsOwn() throws Exception {
		AppHost host = new AppHost();
		nfc(host, true);
		qingdaoCard();
		// Launched directly with ACTION_TECH_DISCOVERED and the tag, the way a card tapped while
		// the app is not in front starts the page.
		IcManagmentActivity page = host.launch(IcManagmentActivity.class,
				new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, CardIsoDep.card()));
		assertTrue(AppHost.texts(page.getWindow().getDecorView()).containsAll(List.of("琴岛通", "12.34 yuan")));
		// Opened on its own, the page hides its menu button.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.bt_menu).getVisibility());
		// A full back press, both down and up, is sent.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.settle();
		// Back finishes the page itself.
		assertTrue(page.isFinishing());
		// it closes without asking to exit the app
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void nfcOffAndNoNfcArePrompted() {
		AppHost host = new AppHost();
		// The phone has NFC, but it is switched off.
		nfc(host, false);
		IcManagmentActivity page = host.launch(IcManagmentActivity.class, new Intent());
		assertTrue(AppHost.texts(page.getWindow().getDecorView()).contains(host.app.getString(R.string.open_nfc)));
		// Tapping the prompt sends an intent out of the app, and host.outside records it.
		page.findViewById(R.id.ic_tab1_prompt_msg).performClick();
		host.settle();
		assertEquals(Settings.ACTION_SETTINGS, host.outside.get(0).getAction());

		// The static hardware flag changes for the second launch, which now has to show the no-NFC
		// text instead of the open-NFC prompt.
		ShadowNfcAdapter.setNfcHardwareExists(false);
		page = host.launch(IcManagmentActivity.class, new Intent());
		assertTrue(AppHost.texts(page.getWindow().getDecorView()).contains(host.app.getString(R.string.not_support_nfc)));
	}
}
