/*
 * Bean for one place returned by a keyword search: an identifier, name, address and category as
 * text, a point as lat and lon doubles, and a station flag.
 */
package com.dalretia.pandabus.ui.vo;

import java.io.Serializable;

/**
 * One POI of a MapBar keyword search reply.
 */
public class MapBarPOIResult implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The identifier is kept as text, not as a number.
	 */
	private String pid;
	private String name;
	private String address;
	private String poiType;
	private double lat;
	private double lon;
	/**
	 * Defaults to false, so a result counts as not a station unless setStation(true) is called.
	 */
	private boolean station;
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPoiType() {
		return poiType;
	}
	public void setPoiType(String poiType) {
		this.poiType = poiType;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public boolean isStation() {
		return station;
	}
	public void setStation(boolean station) {
		this.station = station;
	}
}
