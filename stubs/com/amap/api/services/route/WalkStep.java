package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/*
 * Stand-in for the AMap services SDK's walking step: the points of its line.
 */
public class WalkStep {

	/**
	 * The SDK's step also gives its instruction, road, distance and duration, but this stub holds
	 * only the line's points.
	 */
	private final List<LatLonPoint> polyline;

	WalkStep(List<LatLonPoint> polyline) {
		this.polyline = polyline;
	}

	public List<LatLonPoint> getPolyline() { return polyline; }
}
