package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/*
 * Stand-in for the AMap maps SDK's circle: a live overlay on an AMap (centre and radius in
 * metres).
 */
public class Circle {

	private final AMap map;
	private volatile LatLng center;
	private final double radius;

	public Circle(AMap map, CircleOptions options) {
		this.map = map;
		this.center = options.center;
		this.radius = options.radius;
	}

	public void remove() { map.removeOverlay(this); }

	/** Test hook: the centre. */
	public LatLng getCenter() { return center; }
	public void setCenter(LatLng center) { this.center = center; }

	/** Test hook: the radius in metres. */
	public double getRadius() { return radius; }
}
