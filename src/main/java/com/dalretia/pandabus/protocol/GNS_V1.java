/*
 * Builds the GNS nearby-stops request from a position and a location type. The constructor sets
 * the GNS command and the city code, header and signature on the base class, then the coordinates
 * and the type. protocolToString writes the base part through protocolToString0 and appends
 * latitude, longitude and location type separated by semicolons.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

/**
 * 周边站点信息，V1协议
 *
 */
public class GNS_V1  extends BaseProtocol_V1 {
	
	private static final long serialVersionUID = 5109013215739015912L;
	private double latitude;  // 纬度
	private double longitude; // 经度
	private short locationType; // 定位方式

	/**
	 * Coordinates stay 0.0 and the location type stays 0 until the setters are called.
	 */
	public GNS_V1() {
		super();
	}
	
	public GNS_V1(String cityCode, String header, String signature, 
			double latitude, double longitude, short locationType) {
		super();
		super.setCommand(Protocols.GNS.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		this.setLatitude(latitude);
		this.setLongitude(longitude);
		this.setLocationType(locationType);
	}

	@Override
	public void protocolToString(StringBuffer strBuffer) {
		protocolToString0(strBuffer);
		// Doubles use Java's default text form. Latitude 31.2, longitude 121.5 and type 1 append
		// 31.2;121.5;1, but a value below 0.001 appears in exponent form, such as 1.0E-4.
		strBuffer.append(getLatitude()).append(";")
				 .append(getLongitude()).append(";")
				 .append(getLocationType());
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public short getLocationType() {
		return locationType;
	}

	public void setLocationType(short locationType) {
		this.locationType = locationType;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("protocol:").append(this.command).append(";");
		sb.append("cityCode:").append(this.cityCode).append(";");
		sb.append("timestamp:").append(this.timestamp).append(";");
		sb.append("latitude:").append(this.latitude).append(";");
		sb.append("longitude:").append(this.longitude).append(";");
		sb.append("locationType:").append(this.locationType).append(";");
		return sb.toString();
	}
	

}
