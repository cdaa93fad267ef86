/*
 * Turns one comma-separated GSRL record into a read-only route-and-stop record. The constructor
 * does all the parsing, and the getters only return the stored fields.
 */
package com.dalretia.pandabus.protocol.vo;

import com.dalretia.pandabus.protocol.utils.Utils;

import java.io.Serializable;

/**
 * One route through a stop, from a GSRL reply.
 */
public class GrslInfo implements Serializable {

	private static final long serialVersionUID = 3290148172315672045L;
	private int routeId;
	private String routeName;
	private String direction;
	private int stopId;
	private String stopName;
	private int stopSequence;
	private double stopLat;
	private double stopLng;

	/**
	 * Expects "routeId,routeName,direction,stopId,stopName,stopSequence,lat,lng".
	 */
	public GrslInfo(String grslInfo) {
		// Fields are read by position, so a record with fewer than eight parts throws
		// ArrayIndexOutOfBoundsException. A non-numeric id, sequence or coordinate throws
		// NumberFormatException. String.split drops trailing empty parts, so a record that ends in
		// empty fields also counts as short.
		String[] info = grslInfo.split(Utils.SUB_MESSAGE_COMMA_DELIMITER);
		this.routeId = Integer.parseInt(info[0]);
		this.routeName = info[1];
		this.direction = info[2];
		this.stopId = Integer.parseInt(info[3]);
		this.stopName = info[4];
		this.stopSequence = Integer.parseInt(info[5]);
		this.stopLat = Double.parseDouble(info[6]);
		this.stopLng = Double.parseDouble(info[7]);
	}

	public int getRouteId() {
		return routeId;
	}

	public String getRouteName() {
		return routeName;
	}

	public String getDirection() {
		return direction;
	}

	public int getStopId() {
		return stopId;
	}

	public String getStopName() {
		return stopName;
	}

	public int getStopSequence() {
		return stopSequence;
	}

	public double getStopLat() {
		return stopLat;
	}

	public double getStopLng() {
		return stopLng;
	}

}
