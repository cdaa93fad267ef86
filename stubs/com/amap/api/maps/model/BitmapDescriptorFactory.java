package com.amap.api.maps.model;

/*
 * Stand-in for the AMap maps SDK's icon factory: icons are only remembered by resource id.
 */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}

	public static BitmapDescriptor defaultMarker() { return new BitmapDescriptor(0); }
}
