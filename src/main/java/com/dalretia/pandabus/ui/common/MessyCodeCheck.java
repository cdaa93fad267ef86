/*
 * Scores text by the share of characters that are neither Han nor ASCII letters or digits, after
 * skipping whitespace and punctuation.
 */
package com.dalretia.pandabus.ui.common;

/**
 * Tells garbled text (Chinese decoded with the wrong charset) from readable text.
 */
public class MessyCodeCheck {

	/**
	 * Whitespace and punctuation are not counted. The text is messy when it holds the replacement
	 * character U+FFFD, or when more than 40% of the rest is neither a Han character nor an ASCII
	 * letter or digit. "大连市" is not messy; "å¤§è¿å¸" is.
	 */
	public static boolean isMessyCode(String text) {
		int counted = 0;
		int messy = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\uFFFD') {
				return true;
			}
			if (Character.isWhitespace(c) || isPunctuation(c)) {
				continue;
			}
			counted++;
			if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN
					&& !(c < 128 && Character.isLetterOrDigit(c))) {
				messy++;
			}
		}
		// Empty or all-punctuation text gives counted 0, so it is never messy. "a1éü" has 2 messy
		// out of 4, and 2 > 1.6, so it is messy. "ab12éü" has 2 out of 6, and 2 > 2.4 fails, so it
		// is not.
		return counted > 0 && messy > counted * 0.4;
	}

	private static boolean isPunctuation(char c) {
		// Only these punctuation categories are skipped; symbols such as "+" (MATH_SYMBOL) or "$"
		// (CURRENCY_SYMBOL) are counted, and counted as messy.
		switch (Character.getType(c)) {
		case Character.CONNECTOR_PUNCTUATION:
		case Character.DASH_PUNCTUATION:
		case Character.START_PUNCTUATION:
		case Character.END_PUNCTUATION:
		case Character.INITIAL_QUOTE_PUNCTUATION:
		case Character.FINAL_QUOTE_PUNCTUATION:
		case Character.OTHER_PUNCTUATION:
			return true;
		default:
			return false;
		}
	}
}
