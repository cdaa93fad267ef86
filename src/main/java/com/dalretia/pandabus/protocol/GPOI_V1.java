/*
 * Builds the GPOI request that looks up points of interest by keyword. The constructor sets the
 * GPOI command and base fields, and protocolToString appends the keyword after the base part
 * written by protocolToString0.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

public class GPOI_V1 extends BaseProtocol_V1{
	
	private static final long serialVersionUID = 2420511509474155238L;
	
	private String poiKeyword; //查询poi匹配的关键词

	public GPOI_V1() {
		super();
	}
	
	/**
	 * Command code -1. The keyword is stored unchanged, including null.
	 */
	public GPOI_V1(String cityCode, String header, String signature,String poiKeyword) {
		super();
		super.setCommand(Protocols.GPOI.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		this.setPoiKeyword(poiKeyword);
	}

	@Override
	public void protocolToString(StringBuffer strBuffer) {
		protocolToString0(strBuffer);
		// The keyword is appended as it is, with no separator after it, so a null keyword appends
		// the text null.
		strBuffer.append(getPoiKeyword());
	}

	public String getPoiKeyword() {
		return poiKeyword;
	}

	public void setPoiKeyword(String poiKeyword) {
		this.poiKeyword = poiKeyword;
	}

	@Override
	public String toString() {
		return null;
	}

}
