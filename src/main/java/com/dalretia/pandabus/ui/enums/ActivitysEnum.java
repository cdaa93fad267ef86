/*
 * Gives each main screen a fixed integer code and maps codes back to screens; the codes do not
 * follow declaration order, 7 is unused and MORE is 10.
 */
package com.dalretia.pandabus.ui.enums;

/**
 * 定义主界面中所有的Activity的枚举类型，用以表示所有的主界面Activity，例如：
 * <ul>
 * <li>登陆界面
 * <li>附近站点界面
 * <li>其它
 * </ul>
 */
public enum ActivitysEnum {
	LOGIN(0), NEARBY_STOP(1), JOURNEY_PLAN(2), SEARCH(3), ALARM_MANAGEMENT(4), FAV_STOP_MANAGEMENT(
			5), MORE(10), CHANGE_CITY(8), IC_CARD(6), OFFLINE_MAP(9);
	private int value = 0;

	private ActivitysEnum(int value) {
		this.value = value;
	}

	public int value() {
		return this.value;
	}

	/**
	 * Overloads the built-in valueOf(String); an unmapped code such as 7 returns null rather than
	 * throwing.
	 */
	public static ActivitysEnum valueOf(int value) {
		switch (value) {
		case 0:
			return LOGIN;
		case 1:
			return NEARBY_STOP;
		case 2:
			return JOURNEY_PLAN;
		case 3:
			return SEARCH;
		case 4:
			return ALARM_MANAGEMENT;
		case 5:
			return FAV_STOP_MANAGEMENT;
		case 6:
			return IC_CARD;
		case 8:
			return CHANGE_CITY;
		case 9:
			return OFFLINE_MAP;
		case 10:
			return MORE;
		default:
			return null;
		}
	}
}
