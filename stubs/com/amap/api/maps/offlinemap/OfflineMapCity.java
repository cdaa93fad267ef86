package com.amap.api.maps.offlinemap;

/*
 * Stand-in for the AMap offline map SDK's downloadable city: name, data size in bytes and a
 * numeric version string.
 */
public class OfflineMapCity extends City {

	long size;
	String version;

	public long getSize() { return size; }
	public String getVersion() { return version; }
}
