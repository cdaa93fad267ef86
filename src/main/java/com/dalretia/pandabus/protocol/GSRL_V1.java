/*
 * Builds the GSRL request for the routes through one stop, naming the stop by text rather than by
 * id. protocolToString appends the name unchanged after the base part from protocolToString0.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

/**
 * 获取途经单个站点的路线列表，V1协议
 */
public class GSRL_V1  extends BaseProtocol_V1 {
	
	private static final long serialVersionUID = 6784807465095811630L;
	private String stopName;

	public GSRL_V1() {
		super();
	}

	public GSRL_V1(String cityCode, String header, String signature, String stopName) {
		super();
		super.setCommand(Protocols.GSRL.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		this.setStopName(stopName);
	}

	@Override
	public void protocolToString(StringBuffer strBuffer) {
		protocolToString0(strBuffer);
		// A null name appends the text null, and no separator follows the name.
		strBuffer.append(getStopName());
	}

	public String getStopName() {
		return stopName;
	}

	public void setStopName(String stopName) {
		this.stopName = stopName;
	}



	@Override
	public String toString() {
		return null;
	}

}
