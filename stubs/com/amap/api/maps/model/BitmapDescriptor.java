package com.amap.api.maps.model;

/*
 * Stand-in for the AMap maps SDK's marker icon: the drawable resource id, 0 for the default pin.
 */
public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
