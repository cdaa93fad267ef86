/*
 * Parses one route's path and its stops from a server string made of two ';'-separated parts. The
 * first part is routeId:routeName: followed by a ':'-separated list of "lat,lng" points. The
 * second part is a ':'-separated list of "id,name,lat,lng,index" stops, each turned into a Stop.
 * stopId is not set by parsing and stays 0 until setStopId is called.
 */
package com.dalretia.pandabus.protocol.vo;

import com.dalretia.pandabus.protocol.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavigationRouteStop implements Serializable {

	private static final long serialVersionUID = 1L;
	private int stopId;									
	private int routeId;							
	private String routeName;						
	private List<LatLng> pathLatLng;				
	private List<Stop> stops;						


	public NavigationRouteStop(String gnrsInfo) {
		String[] info = gnrsInfo.split(Utils.MESSAGE_PART_DELIMITER);
		// A limit of 3 keeps everything after the second ':' together as the path. For example,
		// "7:R7:1.0,2.0:1.0,2.0:3.0,4.0" gives rt[2] = "1.0,2.0:1.0,2.0:3.0,4.0".
		String[] rt = info[0].split(Utils.SUB_MESSAGE_COLON_DELIMITER,3);
		String[] arrRt = rt[rt.length-1].split(Utils.SUB_MESSAGE_COLON_DELIMITER);

		this.routeId =Integer.parseInt(rt[0]);
		this.routeName = rt[1];
		pathLatLng = new ArrayList<LatLng>();
		String lastPoint = "";
		for(String str:arrRt){
			// Skips a point equal to the one just before it, so in that example the repeated
			// 1.0,2.0 is added once; equal points that are not adjacent are both kept.
			if(!lastPoint.equals(str)){
				String[] position = str.split(Utils.SUB_MESSAGE_COMMA_DELIMITER);
				LatLng  latLng = new LatLng(Double.parseDouble(position[0]),Double.parseDouble(position[1]));
				pathLatLng.add(latLng);
				lastPoint = str;
			}
		}

		// A missing second part throws ArrayIndexOutOfBoundsException, and stop names must contain
		// neither ',' nor ':' or the fields shift.
		String[] arrST = info[1].split(Utils.SUB_MESSAGE_COLON_DELIMITER);
		this.stops = new ArrayList<Stop>();
		for (String str : arrST) {
			String[] strStops = str.split(Utils.SUB_MESSAGE_COMMA_DELIMITER);
			Stop stop = new Stop();
			stop.setStopId(Integer.parseInt(strStops[0]));
			stop.setStopName(strStops[1]);
			stop.setLatitude(Double.parseDouble(strStops[2]));
			stop.setLongitude(Double.parseDouble(strStops[3]));
			stop.setIndex(Integer.parseInt(strStops[4]));
			this.stops.add(stop);
		}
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
	public List<LatLng> getPathLatLng() {
		return pathLatLng;
	}
	public void setPathLatLng(List<LatLng> pathLatLng) {
		this.pathLatLng = pathLatLng;
	}

	public int getStopId() {
		return stopId;
	}


	public void setStopId(int stopId) {
		this.stopId = stopId;
	}


	public List<Stop> getStops() {
		return stops;
	}


	public void setStops(List<Stop> stops) {
		this.stops = stops;
	}
}
