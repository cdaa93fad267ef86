package com.amap.api.maps.model;

/*
 * Stand-in for the AMap maps SDK's circle options: what a new circle starts with.
 */
public class CircleOptions {

	LatLng center;
	double radius;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	/** Drawing details (fill, stroke): ignored. */
	public CircleOptions fillColor(int color) { return this; }
	public CircleOptions strokeColor(int color) { return this; }
	public CircleOptions strokeWidth(float width) { return this; }
}
