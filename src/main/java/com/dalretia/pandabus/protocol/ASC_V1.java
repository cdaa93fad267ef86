/*
 * Builds the ASC request from a user id, a position, and device, city and version details. The
 * constructor puts the ASC command, city code, header and signature on the base class, then stores
 * the ten ASC fields. protocolToString lets the base class write its part through
 * protocolToString0 and then appends the ten fields joined by semicolons, so the order of the
 * appends is the order of the output. toString gives a labelled form for reading, taking cityCode
 * and timestamp from the base class.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

public class ASC_V1 extends BaseProtocol_V1 {
	private static final long serialVersionUID = -2016520267428843304L;
	private int userId;
	private double latitude;
	private double longitude;
	private String platform;
	private String platformVersion;
	private String cityName;
	private String imei;
	private String gpsStatus;
	private String gpsAccuracy;
	private String appVersion;
	
	
	/**
	 * No argument is checked, so null strings are stored as null and written later as the text
	 * null.
	 */
	public ASC_V1(String cityCode, String header, String signature, int userId, double latitude,
			double longitude, String platform, String platformVersion, String cityName,String imei,String gpsStatus,String gpsAccuracy,String appVersion) {
		super();
		super.setCommand(Protocols.ASC.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		this.setUserId(userId);
		this.setLatitude(latitude);
		this.setLongitude(longitude);
		this.setPlatform(platform);
		this.setPlatformVersion(platformVersion);
		this.setCityName(cityName);
		this.setImei(imei);
		this.setGpsStatus(gpsStatus);
		this.setGpsAccuracy(gpsAccuracy);
		this.setAppVersion(appVersion);
	}
	
	@Override
	public void protocolToString(StringBuffer strBuffer) {
		// The base part has to be written before the ASC fields; swapping the two calls would
		// change the order of the output.
		protocolToString0(strBuffer);
		// Example: userId 7, latitude 31.2, longitude 121.5, platform "android", platformVersion
		// "9", cityName "X", imei "1", gpsStatus "1", gpsAccuracy "10" and appVersion "2.0" append
		// 7;31.2;121.5;android;9;X;1;1;10;2.0 with no trailing semicolon. A semicolon inside a
		// string value is not escaped, so it looks like an extra field boundary.
		strBuffer.append(getUserId()).append(";")
				 .append(getLatitude()).append(";")
				 .append(getLongitude()).append(";")
				 .append(getPlatform()).append(";")
				 .append(getPlatformVersion()).append(";")
				 .append(getCityName()).append(";")
				 .append(getImei()).append(";")
				 .append(getGpsStatus()).append(";")
				 .append(getGpsAccuracy()).append(";")
				 .append(appVersion);
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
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

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getPlatformVersion() {
		return platformVersion;
	}

	public void setPlatformVersion(String platformVersion) {
		this.platformVersion = platformVersion;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getGpsStatus() {
		return gpsStatus;
	}

	public void setGpsStatus(String gpsStatus) {
		this.gpsStatus = gpsStatus;
	}

	public String getGpsAccuracy() {
		return gpsAccuracy;
	}

	public void setGpsAccuracy(String gpsAccuracy) {
		this.gpsAccuracy = gpsAccuracy;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	@Override
	public String toString() {
		// Labelled form separated by semicolons; it leaves out imei and the command.
		StringBuffer sb = new StringBuffer();
		sb.append("cityCode:").append(this.cityCode).append(";");
		sb.append("timestamp:").append(this.timestamp).append(";");
		sb.append("userId:").append(this.userId).append(";");
		sb.append("latitude:").append(this.latitude).append(";");
		sb.append("longitude:").append(this.longitude).append(";");
		sb.append("platform:").append(this.platform).append(";");
		sb.append("platformVersion:").append(this.platformVersion).append(";");
		sb.append("cityName:").append(this.cityName).append(";");
		sb.append("gpsStatus:").append(this.gpsStatus).append(";");
		sb.append("gpsAccuracy:").append(this.gpsAccuracy).append(";");
		sb.append("appVersion:").append(this.appVersion);
		return sb.toString();
	}

}
