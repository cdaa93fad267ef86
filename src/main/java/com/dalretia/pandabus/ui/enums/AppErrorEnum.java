/*
 * Numbers the error kinds shown to the user from 0 to 6 and converts between each kind and its
 * code.
 */
package com.dalretia.pandabus.ui.enums;

/**
 * APP的错误类型，主要包括系统和网络等错误，用于提示给用户
 * <ul>
 * <li>0: 不支持的城市
 * <li>1: 没有附近站点
 * <li>2: GPS未打开
 * <li>3：没有网络
 * <li>4：解析不到地址
 * <li>5：链接服务器超时
 * <li>6：定位超时
 * </ul>
 */
public enum AppErrorEnum {
	DONOT_SUPPORT_CITY(0), NO_NEARBYSTOP(1), GPS_CLOSE(2), NO_NETWORK(
			3), CANNOT_GET_ADDRESS(4), CONNECT_TIMEOUT(5), LOCATE_TIMEOUT(6);
	private int value = 0;

	private AppErrorEnum(int value) {
		this.value = value;
	}

	public int value() {
		return this.value;
	}

	/**
	 * Returns null for any code outside 0 to 6, for example valueOf(7), so callers must check the
	 * result before use.
	 */
	public static AppErrorEnum valueOf(int value) {
		switch (value) {
		case 0:
			return DONOT_SUPPORT_CITY;
		case 1:
			return NO_NEARBYSTOP;
		case 2:
			return GPS_CLOSE;
		case 3:
			return NO_NETWORK;
		case 4:
			return CANNOT_GET_ADDRESS;
		case 5:
			return CONNECT_TIMEOUT;
		case 6:
			return LOCATE_TIMEOUT;
		default:
			return null;
		}
	}
}
