/*
 * Holds a route's id, name and destination. It is parsed from a comma-separated GRL record or
 * filled through the no-argument constructor and the setters.
 */
package com.dalretia.pandabus.protocol.vo;

import com.dalretia.pandabus.protocol.utils.Utils;

import java.io.Serializable;

/**
 * One route of a GRL reply.
 */
public class RouteInfo implements Serializable {

	private static final long serialVersionUID = -6017252388961532950L;
	private int routeId;
	private String routeName;
	private String destination;

	public RouteInfo() {
	}

	/**
	 * Expects "routeId,routeName,destination", for example "101,K1,Station".
	 */
	public RouteInfo(String routeInfo) {
		// Fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric id
		// throws NumberFormatException. For example, "101,K1,Station" gives routeId 101, routeName
		// "K1" and destination "Station".
		String[] info = routeInfo.split(Utils.SUB_MESSAGE_COMMA_DELIMITER);
		this.routeId = Integer.parseInt(info[0]);
		this.routeName = info[1];
		this.destination = info[2];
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

}
