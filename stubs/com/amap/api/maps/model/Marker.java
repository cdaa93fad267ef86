package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/*
 * Stand-in for the AMap maps SDK's marker: a live overlay on an AMap that keeps what was set.
 */
public class Marker {

	private final AMap map;
	private volatile LatLng position;
	/**
	 * Fixed here with no setter, unlike AMap's Marker, which has setTitle.
	 */
	private final String title;
	private volatile String snippet;
	private volatile Object object;
	private volatile boolean visible = true;

	/**
	 * Drops the options' icon, unlike AMap, which draws it.
	 */
	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public void remove() { map.removeOverlay(this); }
	public LatLng getPosition() { return position; }
	public void setPosition(LatLng position) { this.position = position; }
	public String getTitle() { return title; }
	public String getSnippet() { return snippet; }
	public void setSnippet(String snippet) { this.snippet = snippet; }
	public Object getObject() { return object; }
	public void setObject(Object object) { this.object = object; }

	/** Test hook: the visible flag. */
	public boolean isVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public void showInfoWindow() { map.showInfoWindow(this); }
	public void hideInfoWindow() { map.hideInfoWindow(this); }
	public boolean isInfoWindowShown() { return map.getInfoWindowMarker() == this; }
}
