package com.amap.api.maps.model;

/*
 * Stand-in for the AMap maps SDK's marker options: what a new marker starts with.
 */
public class MarkerOptions {

	LatLng position;
	String title;
	String snippet;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** Drawing detail: ignored. */
	public MarkerOptions anchor(float u, float v) { return this; }

	/** Drag gestures are not simulated: ignored. */
	public MarkerOptions draggable(boolean draggable) { return this; }

	/** Drawing detail: ignored. */
	public MarkerOptions perspective(boolean perspective) { return this; }
}
