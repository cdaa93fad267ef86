/*
 * Checks the two pinyin helpers. String2Alpha gives the initials used as a sort key and keeps
 * Latin letters and digits as they are, while getPinyin gives full lowercase pinyin.
 */
package com.dalretia.pandabus.ui.common;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Stop and route lists are sorted by the pinyin initials of their names; city lists by full pinyin. */
public class HanYuPInYinUtilsTest {

	@Test
	public void namesSortByPinyinAndLatinPartsStay() {
		List<String> names = Arrays.asList("中山广场", "星海广场", "火车站", "胜利广场", "二七广场");
		names.sort((a, b) -> HanYuPInYinUtils.String2Alpha(a).compareTo(HanYuPInYinUtils.String2Alpha(b)));
		assertEquals(Arrays.asList("二七广场", "火车站", "胜利广场", "星海广场", "中山广场"), names);
		// For K1路, K and 1 are kept as they are, and 路 becomes its initial, l.
		assertEquals("K1l", HanYuPInYinUtils.String2Alpha("K1路"));
		assertEquals("dalian", HanYuPInYinUtils.getPinyin("大连"));
	}
}
