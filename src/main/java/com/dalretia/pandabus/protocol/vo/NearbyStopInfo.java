/*
 * Holds one route at one nearby stop. It is either parsed from a comma-separated GNS record by the
 * String constructor or filled field by field through the no-argument constructor and the setters.
 * The parser never sets unit, busId or favStop, so after parsing busId is null and favStop is
 * false until a caller sets them. getUnit works out its text from arrivalTime through
 * LocaleString, unless a unit was set explicitly.
 */
package com.dalretia.pandabus.protocol.vo;

import com.dalretia.pandabus.protocol.utils.LocaleString;
import com.dalretia.pandabus.protocol.utils.Utils;

import java.io.Serializable;

/**
 * One route at one stop near the user, from a GNS reply.
 */
public class NearbyStopInfo implements Serializable {

	private static final long serialVersionUID = 7730946126150448731L;
	private int routeId;
	private String routeName;
	private int stopId;
	private String stopShortName;
	private int stopSequence;
	private String destination;
	private String arrivalTime;
	private String unit;
	private String busId;
	private double latitude;
	private double longitude;
	private int distance;
	private boolean live;
	private boolean favStop;

	public NearbyStopInfo() {
	}

	/**
	 * Expects "routeId,routeName,stopId,stopName,stopSequence,destination,arrivalCode,live,lat,lng,distance",
	 * live being 1 or 0 and the distance in metres, for example
	 * "101,K1,1003,Park,3,Station,l2,1,38.91,121.61,120".
	 */
	public NearbyStopInfo(String nearbyStop) {
		// Fields are read by position, so fewer than eleven parts throws
		// ArrayIndexOutOfBoundsException, and a non-numeric id, sequence, coordinate or distance
		// throws NumberFormatException. For the documented example, the result is routeId 101,
		// stopId 1003, stopSequence 3, arrivalTime "l2", live true and distance 120.
		String[] info = nearbyStop.split(Utils.SUB_MESSAGE_COMMA_DELIMITER);
		this.routeId = Integer.parseInt(info[0]);
		this.routeName = info[1];
		this.stopId = Integer.parseInt(info[2]);
		this.stopShortName = info[3];
		this.stopSequence = Integer.parseInt(info[4]);
		this.destination = info[5];
		// The arrival code is kept as raw text because getUnit tests its "l" prefix.
		this.arrivalTime = info[6];
		// Only the exact string "1" gives true; "true", " 1" or an empty part all give false.
		this.live = "1".equals(info[7]);
		this.latitude = Double.parseDouble(info[8]);
		this.longitude = Double.parseDouble(info[9]);
		this.distance = Integer.parseInt(info[10]);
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

	public int getStopId() {
		return stopId;
	}

	public void setStopId(int stopId) {
		this.stopId = stopId;
	}

	public String getStopShortName() {
		return stopShortName;
	}

	public void setStopShortName(String stopShortName) {
		this.stopShortName = stopShortName;
	}

	public int getStopSequence() {
		return stopSequence;
	}

	public void setStopSequence(int stopSequence) {
		this.stopSequence = stopSequence;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	/**
	 * The text shown after the arrival value: stops left for a live code "l…", minutes a bus
	 * otherwise, unless set.
	 */
	public String getUnit() {
		// A unit set through setUnit always wins, even if arrivalTime changes later. Without one,
		// "l2" gives the stops-left text, while "5" or a null arrivalTime gives the minutes text.
		if (unit != null) {
			return unit;
		}
		return arrivalTime != null && arrivalTime.startsWith("l") ? LocaleString.getStop_Left() : LocaleString.getMin_A_Bus();
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getBusId() {
		return busId;
	}

	public void setBusId(String busId) {
		this.busId = busId;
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

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	public boolean isFavStop() {
		return favStop;
	}

	public void setFavStop(boolean favStop) {
		this.favStop = favStop;
	}
}
