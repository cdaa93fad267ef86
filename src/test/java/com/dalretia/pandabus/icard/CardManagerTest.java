/*
 * Fills CardIsoDep's answer table with the commands CardManager sends to a purse card, then checks
 * each ';'-separated field of the summary that load returns. The first test call then empties the
 * table, so every command gets 6A82 and load returns null.
 */
package com.dalretia.pandabus.icard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;

import com.dalretia.pandabus.utils.CNString;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A PBOC e-purse card, played by CardIsoDep. */
@RunWith(RobolectricTestRunner.class)
public class CardManagerTest {

	/**
	 * Aliases the shared static map, so whatever this test puts in it stays there for any later
	 * test that does not clear it.
	 */
	private static final Map<String, String> CARD = CardIsoDep.CARD;

	@Test
	public void purseCardGivesBalanceInfoAndRecords() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// Clearing first drops answers that another test may have left in the shared map.
		CARD.clear();
		// Every answer ends with the ISO 7816 success status 9000.
		CARD.put("00A40000021001" + "00", "6F0A8408A000000003869820" + "9000");
		CARD.put("805C000204", "000004D2" + "9000"); // 12.34 yuan
		// info: version 02 at 9, id at 10-19, valid 20130101-20231231
		CARD.put("00B0950000", "000000000000000000" + "02" + "00000000000012345678" + "20130101" + "20231231" + "9000");
		// log: serial, overdraft, amount 5000 fen, type 02 (load), terminal, 2013-05-01 08:30
		CARD.put("00B201C400", "0001" + "000000" + "00001388" + "02" + "000000000000" + "20130501083000" + "9000");
		// amount 200 fen, type 06 (purchase), 2013-05-02 17:45
		CARD.put("00B202C400", "0002" + "000000" + "000000C8" + "06" + "000000000000" + "20130502174500" + "9000");
		String[] fields = CardManager.load(CardIsoDep.card(), res).split(";");
		assertEquals(CNString.name_cac, fields[0]);
		assertEquals("00000000000012345678", fields[1]);
		assertEquals("02", fields[2]);
		// The two dates from the info answer are reformatted with dots and joined by a dash.
		assertEquals("2013.01.01-2023.12.31", fields[3]);
		assertEquals("12.34" + res.getString(com.dalretia.pandabus.ui.R.string.yuan), fields[4]);
		// The records are joined by commas in read order. The load record gets a + sign before its
		// amount and the purchase record gets no sign.
		assertEquals("2013-05-01 08:30 +50.00,2013-05-02 17:45 2.00", fields[5]);

		// a card that has neither application cannot be read
		CARD.clear();
		// The same static map, now empty, makes every command fail.
		assertNull(CardManager.load(CardIsoDep.card(), res));
	}
}
