/*
 * Bean for one saved location. It holds the row id, the address text, the coordinates, and both
 * the city's code and its name, so a row carries everything needed to show it and tie it to a
 * city.
 */
package com.dalretia.pandabus.ui.vo;

import java.io.Serializable;

/**
 * One row of the location_history table: an address the user was located at, with its point and
 * city.
 */
public class LocationHistory implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 0 until setId is called.
	 */
	private int id;
	private String location;
	private double latitude;
	private double longitude;
	/**
	 * cityCode and city are set separately; nothing here keeps the two consistent.
	 */
	private String cityCode;
	private String city;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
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
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
}
