/*
 * Maps each protocol message type to a fixed integer code and back: the constructor stores the
 * code, value() returns it, and valueOf(int) switches on it to get the constant. The codes do not
 * follow declaration order, and some numbers have no constant, for example 3, 12 to 14, 22 and 24.
 */
package com.dalretia.pandabus.protocol.enums;

public enum Protocols {
	HEARTBEAT(0),//心跳包
	ASC(1), 
	GNS(2), 
	/**
	 * GPOI is the only constant with a negative code.
	 */
	GPOI(-1), 
	GRL(5), 
	GNI(6), 
	GRS(7), 
	GSC(8), 
	GSL(4), 
	GNRS(9), 
	GLD(10), 
	GSRL(11), 
	OUR(15), 
	UR(16), 
	UL(17), 
	CUN(18),
	ULO(19), 
	CPW(20), 
	GPW(21), 
	GNSLD(23), 
	GRLD(25), 
	ICI(26);

	private int value = 0;

	private Protocols(int value) {
		this.value = value;
	}
	public int value() {
		return this.value;
	}
	
	/**
	 * Looks up a constant by its code, overloading the generated valueOf(String). A constant added
	 * above also needs a case here. An unknown code, such as 3 or 99, returns null rather than
	 * throwing, so callers must check for null.
	 */
	public static Protocols valueOf(int value) {
        switch (value) {
        case 0:
            return HEARTBEAT;
        case 1:
            return ASC;
        case 2:
            return GNS;
        case -1:
            return GPOI;
        case 5:
            return GRL;
        case 6:
            return GNI;
        case 7:
            return GRS;
        case 8:
            return GSC;
        case 4:
            return GSL;
        case 9:
            return GNRS;
        case 10:
            return GLD;
        case 11:
            return GSRL;
        case 15:
            return OUR;
        case 16:
            return UR;
        case 17:
            return UL;
        case 18:
            return CUN; 
        case 19:
            return ULO;
        case 20:
            return CPW;
        case 21:
            return GPW;
        case 23:
            return GNSLD;
        case 25:
            return GRLD;
        case 26:
            return ICI;
        default:
            return null;
        }
	}

}
