/*
 * Orders cities by enCityName using String.compareTo, which is case-sensitive; a null enCityName
 * throws NullPointerException.
 */
package com.dalretia.pandabus.widget;

import com.dalretia.pandabus.ui.vo.SupportCity;

import java.util.Comparator;

/**
 * 
 * 热门城市排序器
 *
 */
public class HotCityComparator implements Comparator<SupportCity>{

	@Override
	public int compare(SupportCity o1, SupportCity o2) {
		return o1.getEnCityName().compareTo(o2.getEnCityName());
	}

}
