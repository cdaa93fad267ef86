package com.dalretia.pandabus.ui.vo;

import com.dalretia.pandabus.ui.http.DianPing;

/**
 * Pairs a city name with a DianPing.TransferFormat. The no-argument constructor leaves both fields
 * null until the setters are called.
 */
public class DianPingQuery {

	protected String cityName;
	
	protected DianPing.TransferFormat format;

	public DianPingQuery() {
	}

	public DianPingQuery(String cityName, DianPing.TransferFormat format) {
		super();
		this.cityName = cityName;
		this.format = format;
	}

	/**
	 * @return the cityName
	 */
	public String getCityName() {
		return cityName;
	}

	/**
	 * @param cityName the cityName to set
	 */
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	/**
	 * @return the format
	 */
	public DianPing.TransferFormat getFormat() {
		return format;
	}

	/**
	 * @param format the format to set
	 */
	public void setFormat(DianPing.TransferFormat format) {
		this.format = format;
	}
	
} //~ Enf of DianPingQuery
