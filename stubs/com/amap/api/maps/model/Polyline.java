package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the AMap maps SDK's polyline: a live overlay on an AMap that keeps its points,
 * colour and width.
 */
public class Polyline {

	private final AMap map;
	private volatile List<LatLng> points;
	private volatile int color;
	private final float width;

	public Polyline(AMap map, PolylineOptions options) {
		this.map = map;
		this.points = new ArrayList<LatLng>(options.points);
		this.color = options.color;
		this.width = options.width;
	}

	public void remove() { map.removeOverlay(this); }

	/** Test hook: a copy of the points. */
	public List<LatLng> getPoints() { return new ArrayList<LatLng>(points); }
	public void setPoints(List<LatLng> points) { this.points = new ArrayList<LatLng>(points); }

	/** Test hook: the colour. */
	public int getColor() { return color; }
	public void setColor(int color) { this.color = color; }

	/** Test hook: the width in pixels. */
	public float getWidth() { return width; }
}
