/*
 * Builds the GRL route-list search. The constructor sets the GRL command and base fields and keeps
 * the search keyword, which protocolToString appends after the base part from protocolToString0.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

/**
 * 获取路线列表，V1协议
 */
public class GRL_V1 extends BaseProtocol_V1 {

	private static final long serialVersionUID = 6463186378062043948L;
	
	private String routeKeyword; // 路线搜索关键词

	public GRL_V1() {
		super();
	}
	
	public GRL_V1(String cityCode, String header, String signature,String routeKeyword) {
		super();
		super.setCommand(Protocols.GRL.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		this.setRouteKeyword(routeKeyword);
	}

	@Override
	public void protocolToString(StringBuffer strBuffer) {
		protocolToString0(strBuffer);
		// No escaping is done, so a null keyword appends null and any separator characters in it
		// pass through.
		strBuffer.append(getRouteKeyword());
	}

	public String getRouteKeyword() {
		return routeKeyword;
	}

	public void setRouteKeyword(String routeKeyword) {
		this.routeKeyword = routeKeyword;
	}

	@Override
	public String toString() {
		return null;
	}

	

}
