/*
 * Builds the GRS request for the stops along one route, carrying only the route id after the base
 * fields.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

/**
 * 获取走过当前路线的站点列表，V1协议
 */
public class GRS_V1  extends BaseProtocol_V1 {
	
	private static final long serialVersionUID = -6227501307791036923L;
	private long routeId; // 路线id

	public GRS_V1() {
		super();
	}
	
	public GRS_V1(String cityCode, String header, String signature, long routeId) {
		super();
		super.setCommand(Protocols.GRS.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		this.setRouteId(routeId);
	}

	@Override
	public void protocolToString(StringBuffer strBuffer) {
		protocolToString0(strBuffer);
		// Appended as a plain decimal after the base part from protocolToString0; route 12 appends
		// 12, and an unset id appends 0.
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
		return null;
	}

}
