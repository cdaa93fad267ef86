/*
 * A SideBar with a different section list that leaves out '#', so SideBar's touch and drawing code
 * divide the bar into these 28 sections instead of its default 29.
 */
package com.dalretia.pandabus.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The index bar of the offline map list: '!' is the search row, '*' the downloaded cities, then
 * the letters of the cities not yet downloaded.
 */
public class OfflineSideBar extends SideBar {

	private static final char[] SECTIONS = "!*ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	public OfflineSideBar(Context context, AttributeSet attrs) {
		super(context, attrs, SECTIONS);
	}
}
