package com.amap.api.maps.model;

/*
 * Stand-in for the AMap maps SDK's place value: latitude and longitude in degrees.
 */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() { return "(" + latitude + "," + longitude + ")"; }
}
