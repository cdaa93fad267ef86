/*
 * Plain serializable bean that carries one alarm's stop and route details. It has only getters and
 * setters with no checks, so the meanings of type and switcher described in the class comment are
 * kept by callers alone.
 */
package com.dalretia.pandabus.ui.vo;

import java.io.Serializable;

/**
 * One row of the alarm_stop table: a stop of a route to be alarmed at. type 1 is the real-time
 * boarding alarm, type 0 the alighting alarm; switcher tells whether the alarm is on.
 */
public class AlarmStop implements Serializable {
	/**
	 * Fixed at 1, so serialized objects keep matching this class while its fields stay the same;
	 * change it if the field set changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	private int stopId;
	private String stopName;
	private int sequence;
	private double latitude;
	private double longitude;
	private int routeId;
	private String routeName;
	private String destination;
	/**
	 * Defaults to false, so a new object describes an alarm that is off until setSwitcher(true).
	 */
	private boolean switcher;
	/**
	 * Held as a String rather than a number, the same form FavoriteStop takes from
	 * Session.currentCity.
	 */
	private String cityCode;
	/**
	 * Defaults to 0, the alighting alarm, unless setType is called.
	 */
	private int type;
	public int getStopId() {
		return stopId;
	}
	public void setStopId(int stopId) {
		this.stopId = stopId;
	}
	public String getStopName() {
		return stopName;
	}
	public void setStopName(String stopName) {
		this.stopName = stopName;
	}
	public int getSequence() {
		return sequence;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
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
	public int getRouteId() {
		return routeId;
	}
	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}
	public String getRouteName() {
		return routeName;
	}
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public boolean isSwitcher() {
		return switcher;
	}
	public void setSwitcher(boolean switcher) {
		this.switcher = switcher;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
