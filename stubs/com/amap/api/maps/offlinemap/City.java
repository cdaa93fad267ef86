package com.amap.api.maps.offlinemap;

/*
 * Stand-in for the AMap offline map SDK's city: its name.
 */
public class City {

	private String city;

	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
}
