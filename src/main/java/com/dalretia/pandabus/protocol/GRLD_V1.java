/*
 * Builds the GRLD request for the details of a single route. The constructor sets the GRLD
 * command, city code, header, signature and route id, and protocolToString appends the route id as
 * a decimal number after the base part from protocolToString0.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

/**
 * 获取路线的详细信息，V1协议
 */
public class GRLD_V1 extends BaseProtocol_V1 {

	private static final long serialVersionUID = -8596907846305538513L;
	
	private long routeId;//路线id
	

	/**
	 * The route id stays 0 until setRouteId is called, and 0 is then written like any other id.
	 */
	public GRLD_V1() {
		super();
	}
	
	public GRLD_V1(String cityCode, String header, String signature, long routeId) {
		super();
		super.setCommand(Protocols.GRLD.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		this.setRouteId(routeId);
	}

	@Override
	public void protocolToString(StringBuffer strBuffer) {
		protocolToString0(strBuffer);
		strBuffer.append(getRouteId());
	}

	public long getRouteId() {
		return routeId;
	}

	public void setRouteId(long routeId) {
		this.routeId = routeId;
	}

	@Override
	public String toString() {
		// Labelled form; route 12 adds routeId:12; after the command, city code and timestamp
		// entries.
		StringBuffer sb = new StringBuffer();
		sb.append("protocol:").append(this.command).append(";");
		sb.append("cityCode:").append(this.cityCode).append(";");
		sb.append("timestamp:").append(this.timestamp).append(";");
		sb.append("routeId:").append(this.routeId).append(";");
		return sb.toString();
	}
	
	

}
