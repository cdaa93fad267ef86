package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/*
 * Stand-in for the AMap services SDK's place search result: one page of places.
 */
public class PoiResult {

	/**
	 * The SDK's result also gives the page count and the query, but this stub keeps only the
	 * places.
	 */
	private final List<PoiItem> pois;

	PoiResult(List<PoiItem> pois) {
		this.pois = pois;
	}

	public List<PoiItem> getPois() { return pois; }
}
