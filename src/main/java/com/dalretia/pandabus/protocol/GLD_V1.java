/*
 * Builds the GLD route-detail request for one route at one stop. The constructor fills the
 * base-class command, city code, header and signature, then the route id, stop id and stop
 * sequence. protocolToString writes the base part through protocolToString0 and then appends the
 * three values separated by semicolons.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

/**
 * 获得路线详情
 */
public class GLD_V1  extends BaseProtocol_V1 {
	private static final long serialVersionUID = -3617623885125811806L;
	private long routeId; // 线路id
	private long stopId; // 站点id
	private int stopSequence;//站点序列号

	/**
	 * Sets nothing here, so the ids and the sequence stay 0 until the setters fill them.
	 */
	public GLD_V1() {
		super();
	}
	
	public GLD_V1(String cityCode, String header, String signature,long routeId,long stopId,int stopSequence) {
		super();
		super.setCommand(Protocols.GLD.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		this.setRouteId(routeId);
		this.setStopId(stopId);
		this.setStopSequence(stopSequence);
	}

	@Override
	public void protocolToString(StringBuffer strBuffer) {
		protocolToString0(strBuffer);
		// For routeId 12, stopId 340 and stopSequence 5 this appends 12;340;5 with no trailing
		// semicolon.
		strBuffer.append(getRouteId()).append(";")
				 .append(getStopId()).append(";")
				 .append(getStopSequence());
	}

	public long getRouteId() {
		return routeId;
	}
	
	public void setRouteId(long routeId) {
		this.routeId = routeId;
	}

	public long getStopId() {
		return stopId;
	}

	public void setStopId(long stopId) {
		this.stopId = stopId;
	}

	public int getStopSequence() {
		return stopSequence;
	}

	public void setStopSequence(int stopSequence) {
		this.stopSequence = stopSequence;
	}

	@Override
	public String toString() {
		// Labelled form that, unlike ASC_V1, starts with the command.
		StringBuffer sb = new StringBuffer();
		sb.append("protocol:").append(this.command).append(";");
		sb.append("cityCode:").append(this.cityCode).append(";");
		sb.append("timestamp:").append(this.timestamp).append(";");
		sb.append("routeId:").append(this.routeId).append(";");
		sb.append("stopId:").append(this.stopId).append(";");
		sb.append("stopSequence:").append(this.stopSequence).append(";");
		return sb.toString();
	}


}
