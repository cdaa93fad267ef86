/*
 * Maps five marker colors to codes 0 to 4 and back; each code equals the constant's position in
 * the declaration.
 */
package com.dalretia.pandabus.ui.enums;

/**
 * 地图上标注的颜色枚举
 * <ul>
 * <li>GREEN：绿色
 * <li>BLUE：蓝色
 * <li>ORANGE：橙色
 * <li>PURPLE：紫色
 * <li>RED：红色
 * </ul>
 */
public enum NearbyStopCellColor {
	GREEN(0), BLUE(1), ORANGE(2), PURPLE(3), RED(4);
	private int value = 0;

	private NearbyStopCellColor(int value) {
		this.value = value;
	}

	public int value() {
		return this.value;
	}

	/**
	 * Any code outside 0 to 4 returns null.
	 */
	public static NearbyStopCellColor valueOf(int value) {
		switch (value) {
		case 0:
			return GREEN;
		case 1:
			return BLUE;
		case 2:
			return ORANGE;
		case 3:
			return PURPLE;
		case 4:
			return RED;
		default:
			return null;
		}
	}
}
