/*
 * Reads a tapped NFC tag and renders it as one ";"-joined string. load tries IsoDep first and NfcF
 * second, so a tag that offers both is always read as an e-purse card. readPboc selects an
 * application and then asks for the balance, the info file and the log, in that order, over one
 * connection that finally closes. readOctopus checks the system code before it connects and reads
 * one block. Each failed step returns null, and any exception ends in load's null.
 */
package com.dalretia.pandabus.icard;

import android.content.IntentFilter;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.utils.CNString;

import java.util.Arrays;

/**
 * Reads transit cards: PBOC e-purse cards over IsoDep (card info, balance and transaction log) and
 * Octopus over NfcF (balance only). load gives "name;id;version;valid date;balance;records;app",
 * records being "date time amount" entries joined by ",", with "+" before a recharge amount, and
 * app the hex of the e-purse application's SELECT answer (FCI), whose issuer codes
 * IcManagmentActivity looks up.
 */
public class CardManager {

	/**
	 * Matches tech discovery rather than NDEF, so cards with no NDEF message still arrive.
	 */
	public static final IntentFilter[] FILTERS = { new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED) };
	/**
	 * Each inner array is one alternative, so a tag with either IsoDep or NfcF matches.
	 */
	public static final String[][] TECHLISTS = { { IsoDep.class.getName() }, { NfcF.class.getName() } };

	/** E-purse applications selected by DF name, with the card they name. */
	private static final String[][] NAMED_APPS = { { "PAY.SZT", CNString.name_szt } };
	/** File id of the e-purse ADF on the other cards, read as a generic city card. */
	private static final byte[] EP_FILE_ID = { 0x10, 0x01 };
	private static final byte[] GET_BALANCE = { (byte) 0x80, 0x5C, 0x00, 0x02, 0x04 };
	/** READ BINARY of SFI 0x15, the public application info file. */
	private static final byte[] READ_INFO = { 0x00, (byte) 0xB0, (byte) 0x95, 0x00, 0x00 };
	/** SFI of the transaction log, and the most records read from it. */
	private static final int LOG_SFI = 0x18;
	/**
	 * Records 1 to MAX_LOG are asked for in turn; the loop also stops at the first record the card
	 * refuses.
	 */
	private static final int MAX_LOG = 10;

	/** Octopus: FeliCa system code, the purse service (read without encryption), and its offset. */
	private static final int OCTOPUS_SYSTEM = 0x8008;
	private static final int OCTOPUS_SERVICE = 0x0117;
	/** The stored value counts tenths of HK$ and includes this allowed overdraft. */
	private static final int OCTOPUS_OFFSET = 350;

	/**
	 * null when the card is not one of these or can't be read.
	 */
	public static String load(Parcelable parcelable, Resources res) {
		// Cast without a check: load expects the Tag extra of an NFC intent.
		Tag tag = (Tag) parcelable;
		try {
			// IsoDep is checked first, so a tag that also offers NfcF is never read as Octopus.
			IsoDep isoDep = IsoDep.get(tag);
			if (isoDep != null)
				return readPboc(isoDep, res);
			NfcF nfcF = NfcF.get(tag);
			if (nfcF != null)
				return readOctopus(nfcF, tag.getId());
		} catch (Exception e) {
			// a lost card, or an answer the formats don't fit
		}
		// Reached when the tag offers neither tech, or after any exception.
		return null;
	}

	private static String readPboc(IsoDep isoDep, Resources res) throws Exception {
		isoDep.connect();
		try {
			String name = null;
			byte[] fci = null;
			// fci keeps the answer of the first select that succeeds, and name is set together
			// with it.
			for (String[] app : NAMED_APPS) {
				fci = transceive(isoDep, select(0x04, app[0].getBytes("US-ASCII")));
				if (fci != null) {
					name = app[1];
					break;
				}
			}
			if (name == null) {
				// Falls back to selecting the e-purse by file id, and labels the card name_cac.
				fci = transceive(isoDep, select(0x00, EP_FILE_ID));
				if (fci == null)
					return null;
				name = CNString.name_cac;
			}
			byte[] balance = transceive(isoDep, GET_BALANCE);
			// The balance is the first four answer bytes, read big-endian as fen.
			if (balance == null || balance.length < 4)
				return null;

			// These stay empty when the info file is missing or shorter than 28 bytes, so the
			// joined string still has seven fields.
			String id = "", version = "", validDate = "";
			byte[] info = transceive(isoDep, READ_INFO);
			if (info != null && info.length >= 28) {
				// Byte 9 is the version, bytes 10 to 19 give the card number as 20 hex digits, and
				// bytes 20 and 24 start the two BCD dates.
				version = hex(info, 9, 1);
				id = hex(info, 10, 10);
				validDate = date(info, 20) + "-" + date(info, 24);
			}

			StringBuilder records = new StringBuilder();
			for (int n = 1; n <= MAX_LOG; n++) {
				// P2 packs the log SFI with 4: 0x18 << 3 | 4 is 0xC4, and the record number n goes
				// in P1.
				byte[] r = transceive(isoDep, new byte[] { 0x00, (byte) 0xB2, (byte) n, (byte) (LOG_SFI << 3 | 4), 0x00 });
				if (r == null || r.length < 23)
					break;
				// A record whose seven time bytes are all zero holds no transaction; it is
				// skipped, but the loop goes on.
				if (hex(r, 16, 7).equals("00000000000000"))
					continue;
				// 1 load of ED, 2 load of EP; the other types spend
				boolean recharge = r[9] == 0x01 || r[9] == 0x02;
				// t is fourteen BCD digits; the first twelve become "yyyy-mm-dd hh:mm", and the
				// seconds are dropped.
				String t = hex(r, 16, 7);
				if (records.length() > 0)
					records.append(',');
				// The amount is the four bytes at offset 5, in fen; for example 250 becomes
				// "2.50", or "+2.50" for a recharge.
				records.append(t, 0, 4).append('-').append(t, 4, 6).append('-').append(t, 6, 8)
						.append(' ').append(t, 8, 10).append(':').append(t, 10, 12).append(' ')
						.append(recharge ? "+" : "").append(yuan(int32(r, 5)));
			}

			// The seven fields come in a fixed order; the balance gets the yuan string resource,
			// and the last field is the hex of the whole FCI.
			return TextUtils.join(";", new String[] { name, id, version, validDate,
					yuan(int32(balance, 0)) + res.getString(R.string.yuan), records.toString(), hex(fci, 0, fci.length) });
		} finally {
			isoDep.close();
		}
	}

	private static String readOctopus(NfcF nfcF, byte[] idm) throws Exception {
		byte[] sc = nfcF.getSystemCode();
		// The system code is read big-endian; any other value returns before connecting.
		if (((sc[0] & 0xff) << 8 | (sc[1] & 0xff)) != OCTOPUS_SYSTEM)
			return null;
		nfcF.connect();
		try {
			// Read Without Encryption (06): IDm, one service (code little-endian), one block (block 0)
			byte[] cmd = new byte[16];
			// The length byte counts itself, so it is 16.
			cmd[0] = (byte) cmd.length;
			cmd[1] = 0x06;
			// Copies 8 bytes of the tag id as the IDm; a shorter id throws, and load then returns
			// null.
			System.arraycopy(idm, 0, cmd, 2, 8);
			cmd[10] = 1;
			cmd[11] = (byte) OCTOPUS_SERVICE;
			cmd[12] = (byte) (OCTOPUS_SERVICE >> 8);
			cmd[13] = 1;
			cmd[14] = (byte) 0x80;
			cmd[15] = 0;
			// answer: length, 07, IDm, status 1 and 2, block count, blocks of 16
			byte[] r = nfcF.transceive(cmd);
			// 29 bytes hold the length, the response code, 8 of IDm, 2 of status, the block count
			// and one 16-byte block; r[10] is the first status flag and must be 0.
			if (r.length < 29 || r[1] != 0x07 || r[10] != 0)
				return null;
			// Offset 13 is the first byte of the block, read big-endian.
			int value = int32(r, 13) - OCTOPUS_OFFSET;
			// Tenths are split by hand: raw 1000 gives 650, "65.0"; raw 300 gives -50, "-5.0"; a
			// value of -5 gives "-0.5".
			String balance = (value < 0 ? "-" : "") + Math.abs(value) / 10 + "." + Math.abs(value) % 10;
			// Version, valid date and records stay empty; the app field is "8008", the hex of the
			// system code.
			return TextUtils.join(";", new String[] { CNString.name_octopuscard, hex(idm, 0, idm.length), "", "",
					balance + CNString.lab_cur_hkd, "", Integer.toHexString(OCTOPUS_SYSTEM).toUpperCase() });
		} finally {
			nfcF.close();
		}
	}

	/** SELECT by DF name (p1 04) or file id (p1 00), asking for the FCI. */
	private static byte[] select(int p1, byte[] data) {
		// Six bytes beyond the data: class, instruction, P1, P2, Lc and a trailing Le. Class, P2
		// and Le stay 0 from array init. For example, "PAY.SZT" (7 bytes) gives a 13-byte command.
		byte[] cmd = new byte[data.length + 6];
		cmd[1] = (byte) 0xA4;
		cmd[2] = (byte) p1;
		cmd[4] = (byte) data.length;
		System.arraycopy(data, 0, cmd, 5, data.length);
		return cmd;
	}

	/** The answer without its status word, or null unless the status is 90 00. */
	private static byte[] transceive(IsoDep isoDep, byte[] cmd) throws Exception {
		byte[] r = isoDep.transceive(cmd);
		int n = r.length;
		// For example, 4 answer bytes followed by 90 00 give a 4-byte array; any other status
		// word, or an answer under 2 bytes, gives null.
		if (n < 2 || r[n - 2] != (byte) 0x90 || r[n - 1] != 0)
			return null;
		return Arrays.copyOf(r, n - 2);
	}

	private static int int32(byte[] b, int off) {
		// Masking each byte stops sign extension; a first byte of 0x80 or more makes the result
		// negative.
		return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
	}

	/** fen as yuan, "12.30" */
	private static String yuan(int fen) {
		// The sign is written once and both parts use the absolute value, so -5 fen gives "-0.05".
		return String.format("%s%d.%02d", fen < 0 ? "-" : "", Math.abs(fen) / 100, Math.abs(fen) % 100);
	}

	/** a BCD date yyyymmdd as "yyyy.mm.dd" */
	private static String date(byte[] b, int off) {
		String d = hex(b, off, 4);
		// Needs the 8 digits of 4 bytes; hex does not check BCD, so non-decimal nibbles pass
		// through as letters.
		return d.substring(0, 4) + "." + d.substring(4, 6) + "." + d.substring(6, 8);
	}

	private static String hex(byte[] b, int off, int len) {
		StringBuilder sb = new StringBuilder();
		// Gives two uppercase digits per byte, or an empty string when len is 0; it throws if off
		// + len runs past the array.
		for (int i = off; i < off + len; i++)
			sb.append(String.format("%02X", b[i] & 0xff));
		return sb.toString();
	}
}
