/*
 * Orders SupportCity entries for a city list: code "@" first, code "#" last, then hot cities
 * before the others, then English name ascending.
 */
package com.dalretia.pandabus.widget;

import com.dalretia.pandabus.ui.vo.SupportCity;

import java.util.Comparator;

/**
 * 
 * 拼音比较器
 * 
 */
public class PinyinComparator implements Comparator<SupportCity> {

	@Override
	public int compare(SupportCity o1, SupportCity o2) {
		int value = -1;
		// The initial -1 is always overwritten; two entries that are both coded "@" fall through
		// to the hot-city and name tests.
		if (o1.getCityCode().equals("@") != o2.getCityCode().equals("@")) {
			value = o1.getCityCode().equals("@") ? -1 : 1;
		} else if (o1.getCityCode().equals("#") != o2.getCityCode().equals("#")) {
			value = o1.getCityCode().equals("#") ? 1 : -1;
		} else {
			if (o1.isHotCity() != o2.isHotCity()) {
				value = o1.isHotCity() ? -1 : 1;
			} else {
				value = o1.getEnCityName().compareTo(o2.getEnCityName());
			}
		}

		return value;

	}

}
