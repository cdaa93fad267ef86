/*
 * Stands in for IsoDep. transceive turns each command into uppercase hex, looks it up in the
 * static CARD map and returns the mapped answer as bytes. card() builds a Tag that offers only
 * ISO_DEP, so app code that reads the card reaches this shadow. hex and bytes convert between the
 * two forms.
 */
package com.dalretia.pandabus.icard;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * The transit card on the phone's back: an IsoDep whose answers come from CARD (command in hex to
 * answer in hex); a command it doesn't know gets 6A82, file not found.
 */
@Implements(IsoDep.class)
public class CardIsoDep extends ShadowIsoDep {

	/**
	 * Static and shared by every test, so a test must clear it before filling it. A key has to be
	 * uppercase hex with no spaces to match.
	 */
	public static final Map<String, String> CARD = new HashMap<String, String>();

	@Override
	@Implementation
	protected byte[] transceive(byte[] data) {
		String answer = CARD.get(hex(data));
		return bytes(answer == null ? "6A82" : answer);
	}

	/** A tag of the card, as the NFC service hands it to the app. */
	public static Tag card() throws Exception {
		// createMockTag is reached through reflection. It gets the tag id bytes, ISO_DEP as the
		// only technology with an empty extras Bundle, and 0 as the service handle.
		return (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
				.invoke(null, bytes("04A1B2C3"), new int[] { TagTechnology.ISO_DEP }, new Bundle[] { new Bundle() }, 0L);
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// The mask gives a value from 0 to 255, so every byte becomes exactly two digits; for
			// example the byte -1 becomes "FF".
			sb.append(String.format("%02X", x & 0xff));
		}
		return sb.toString();
	}

	static byte[] bytes(String hex) {
		// Reads two hex digits per byte; a trailing odd digit is dropped. For example, "9000"
		// becomes {(byte) 0x90, 0x00}, where 0x90 is 144 and casts to -112.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			// The cast keeps the low eight bits, so values from 128 to 255 become negative bytes.
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
