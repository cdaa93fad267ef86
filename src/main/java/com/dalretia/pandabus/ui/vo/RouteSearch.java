/*
 * Bean for one remembered route search in a city: a row id, the city code, the route's id and
 * name, its last stop, and its first and last run times as strings.
 */
package com.dalretia.pandabus.ui.vo;

import java.io.Serializable;

/**
 * One row of the route_search_history table. The times are kept as the route gave them, or null.
 */
public class RouteSearch implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String cityCode;
	/**
	 * The route id is numeric while cityCode is text, the same pairing FavoriteStop and AlarmStop
	 * use.
	 */
	private int routeId;
	private String routeName;
	private String routeEndStop;
	/**
	 * Kept as Strings, so whatever time format the route supplies passes through unparsed.
	 */
	private String routeStartTime;
	private String routeEndTime;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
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
	public String getRouteEndStop() {
		return routeEndStop;
	}
	public void setRouteEndStop(String routeEndStop) {
		this.routeEndStop = routeEndStop;
	}
	public String getRouteStartTime() {
		return routeStartTime;
	}
	public void setRouteStartTime(String routeStartTime) {
		this.routeStartTime = routeStartTime;
	}
	public String getRouteEndTime() {
		return routeEndTime;
	}
	public void setRouteEndTime(String routeEndTime) {
		this.routeEndTime = routeEndTime;
	}
}
