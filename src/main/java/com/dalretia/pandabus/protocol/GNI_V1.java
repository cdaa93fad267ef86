/*
 * Builds a V1 request for navigation between a start and an end coordinate. The full constructor
 * sets the GNI command and the header fields. protocolToString writes the start latitude, start
 * longitude, end latitude and end longitude after the header. The no-argument constructor leaves
 * all four coordinates at 0.0 and the command at 0.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

/**
 * 获取导航信息，V1协议
 */
public class GNI_V1 extends BaseProtocol_V1 {

	private static final long serialVersionUID = 8842514861359412280L;
	/**
	 * Latitude always comes before longitude, in the constructor, the body and toString alike.
	 */
	private double startLatitude; // 起点纬度
	private double startLongitude; // 起点经度
	private double endLatitude; // 终点纬度
	private double endLongitude; // 终点经度

	public GNI_V1() {
		super();
	}

	/**
	 * Command code 6.
	 */
	public GNI_V1(String cityCode, String header, String signature, double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
		super();
		super.setCommand(Protocols.GNI.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		this.setStartLatitude(startLatitude);
		this.setStartLongitude(startLongitude);
		this.setEndLatitude(endLatitude);
		this.setEndLongitude(endLongitude);
	}

	@Override
	public void protocolToString(StringBuffer strBuffer) {
		protocolToString0(strBuffer);
		// Doubles are written by Double.toString: 22.5 stays "22.5", but 0.0005 becomes "5.0E-4",
		// and an unset coordinate writes "0.0".
		strBuffer.append(getStartLatitude()).append(";")
				 .append(getStartLongitude()).append(";")
				 .append(getEndLatitude()).append(";")
				 .append(getEndLongitude());
	}

	public double getStartLatitude() {
		return startLatitude;
	}

	public void setStartLatitude(double startLatitude) {
		this.startLatitude = startLatitude;
	}

	public double getStartLongitude() {
		return startLongitude;
	}

	public void setStartLongitude(double startLongitude) {
		this.startLongitude = startLongitude;
	}

	public double getEndLatitude() {
		return endLatitude;
	}

	public void setEndLatitude(double endLatitude) {
		this.endLatitude = endLatitude;
	}

	public double getEndLongitude() {
		return endLongitude;
	}

	public void setEndLongitude(double endLongitude) {
		this.endLongitude = endLongitude;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Omits the header and signature, and ends each field with ";", unlike the body.
		sb.append("protocol:").append(this.command).append(";");
		sb.append("cityCode:").append(this.cityCode).append(";");
		sb.append("timestamp:").append(this.timestamp).append(";");
		sb.append("startLatitude:").append(this.startLatitude).append(";");
		sb.append("startLongitude:").append(this.startLongitude).append(";");
		sb.append("endLatitude:").append(this.endLatitude).append(";");
		sb.append("endLongitude:").append(this.endLongitude).append(";");
		return sb.toString();
	}

}
