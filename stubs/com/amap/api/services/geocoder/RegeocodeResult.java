package com.amap.api.services.geocoder;

/*
 * Stand-in for the AMap services SDK's reverse geocoding result: one address.
 */
public class RegeocodeResult {

	/**
	 * The SDK's result also returns its query, but this stub keeps only the address.
	 */
	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() { return address; }
}
