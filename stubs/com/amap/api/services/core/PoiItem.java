package com.amap.api.services.core;

/*
 * Stand-in for the AMap services SDK's place of interest: name, address, type and point.
 */
public class PoiItem {

	private final String title;
	private final String snippet;
	private final String typeDes;
	private final LatLonPoint point;

	public PoiItem(String title, String snippet, String typeDes, LatLonPoint point) {
		this.title = title;
		this.snippet = snippet;
		this.typeDes = typeDes;
		this.point = point;
	}

	public String getTitle() { return title; }

	/** The address; never null. */
	public String getSnippet() { return snippet; }
	public String getTypeDes() { return typeDes; }
	public LatLonPoint getLatLonPoint() { return point; }
}
