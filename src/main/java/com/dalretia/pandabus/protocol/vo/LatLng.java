/*
 * Read-only latitude and longitude pair. The constructor sets both values once, only getters
 * expose them, and neither value is checked against a range.
 */
package com.dalretia.pandabus.protocol.vo;

import java.io.Serializable;

/**
 * A point of a route path or stop, in degrees.
 */
public class LatLng implements Serializable {

	private static final long serialVersionUID = 2871902645123466021L;
	private double latitude;
	private double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

}
