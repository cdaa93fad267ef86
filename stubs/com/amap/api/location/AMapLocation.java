package com.amap.api.location;

import android.location.Location;

/*
 * Stand-in for the AMap location SDK's fix: an android.location.Location that may also carry the
 * name of the city it lies in (null when unknown).
 */
public class AMapLocation extends Location {

	private String city;

	public AMapLocation(String provider) { super(provider); }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
}
