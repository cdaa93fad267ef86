package com.dalretia.pandabus.ui.vo;

import java.io.Serializable;

/**
 * Keeps a city name, completed count and version string together.
 */
public class DownloadCity implements Serializable {

	/**
	 * Changing this fixed serialVersionUID makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String cityName;
	private int completed;
	private String version;
	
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
	 * @return the completed
	 */
	public int getCompleted() {
		return completed;
	}

	/**
	 * @param completed the completed to set
	 */
	public void setCompleted(int completed) {
		this.completed = completed;
	}
	
	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	public DownloadCity() {
	}

	/**
	 * @param cityName
	 * @param completed
	 */
	public DownloadCity(String cityName, int completed, String version) {
		super();
		this.cityName = cityName;
		this.completed = completed;
		this.version = version;
	}
	
}
