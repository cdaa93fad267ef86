/*
 * Serializable holder that pairs a city code with a stop name; both are plain mutable fields, with
 * no validation, and stay null until set.
 */
package com.dalretia.pandabus.ui.vo;

import java.io.Serializable;

public class StopSearch implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cityCode;
	private String stopName;
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getStopName() {
		return stopName;
	}
	public void setStopName(String stopName) {
		this.stopName = stopName;
	}
	
	
}
