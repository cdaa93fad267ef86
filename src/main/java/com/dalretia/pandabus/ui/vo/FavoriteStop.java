/*
 * Bean for a saved stop. Besides the setters used when rows are filled field by field, it has a
 * constructor that copies a nearby-stop result, so saving a stop found near the user takes a
 * single call. That constructor reads global session state, so Session.currentCity must be set
 * before it runs.
 */
package com.dalretia.pandabus.ui.vo;

import com.dalretia.pandabus.protocol.vo.NearbyStopInfo;
import com.dalretia.pandabus.ui.common.Session;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One row of the favorite_stop table: a stop of a route, saved in the city it belongs to.
 */
public class FavoriteStop implements Serializable {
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
	 * Text in yyyy-MM-dd HH:mm:ss form (two-digit month, 24-hour clock) when built from a nearby
	 * stop; setCreateDate accepts any string unchecked.
	 */
	private String createDate;
	private String cityCode;

	/**
	 * No-argument constructor for building a row field by field through the setters.
	 */
	public FavoriteStop() {
	}

	/**
	 * Takes the stop from a nearby stop, the city from Session.currentCity and the current time as
	 * createDate.
	 */
	public FavoriteStop(NearbyStopInfo ns) {
		this.stopId = ns.getStopId();
		// The stop's short name, not its full name, is what gets stored.
		this.stopName = ns.getStopShortName();
		this.sequence = ns.getStopSequence();
		this.latitude = ns.getLatitude();
		this.longitude = ns.getLongitude();
		this.routeId = ns.getRouteId();
		this.routeName = ns.getRouteName();
		this.destination = ns.getDestination();
		// Uses a new SimpleDateFormat on each call, in the device's default time zone and locale;
		// SimpleDateFormat is not thread-safe, so a per-call instance avoids sharing one.
		this.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Throws NullPointerException if Session.currentCity has not been set.
		this.cityCode = Session.currentCity.getCityCode();
	}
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
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
