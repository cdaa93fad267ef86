/*
 * getPinyin converts whole text through pinyin4j, where known words keep their reading in context.
 * String2Alpha converts character by character through pinyin, taking each character's initial.
 * Both use the static FORMAT, which is set once in the static initializer and never changed
 * afterwards, so concurrent calls read the same settings.
 */
package com.dalretia.pandabus.ui.common;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Hanyu pinyin of Chinese text: lowercase, without tones, "v" for "ü". Characters that are not Han
 * stay as they are.
 */
public class HanYuPInYinUtils {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Full pinyin, for example "大连" gives "dalian" and "K1路" gives "K1lu". Known words take their
	 * reading in the word, so "重庆" gives "chongqing".
	 */
	public static String getPinyin(String text) {
		try {
			// The empty separator joins the syllables with nothing between them, and true keeps
			// characters that are not Han in place.
			return PinyinHelper.toHanYuPinyinString(text, FORMAT, "", true);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// the format above is a valid combination
			return text;
		}
	}

	/**
	 * Initials of the pinyin, for example "大连" gives "dl" and "K1路" gives "K1l". A character
	 * with several readings takes its first one.
	 */
	public static String String2Alpha(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String pinyin = pinyin(c);
			// For "K1路", 'K' and '1' have no reading and are appended as they are, and "lu"
			// contributes 'l', giving "K1l".
			sb.append(pinyin == null ? c : pinyin.charAt(0));
		}
		return sb.toString();
	}

	/**
	 * The first reading of a Han character, or null for any other character.
	 */
	private static String pinyin(char c) {
		try {
			// pinyin4j returns null for a character that is not Han; an empty array is also
			// treated as having no reading.
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (readings != null && readings.length > 0) {
				return readings[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// the format above is a valid combination
		}
		return null;
	}
}
