/*
 * Callback contract for reverse geocoding, where success arrives either as the geocoder's whole
 * result object or as an address and city name already picked out of it.
 */
package com.dalretia.pandabus.ui.http;

import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * Result of a reverse geocoding request. onRequestError gets 0 when the point has no known address
 * or city, or the geocoder's own error code.
 */
public interface GeocoderCallbackListener {
	public void onRequestSuccess(RegeocodeResult result);

	public void onRequestSuccess(String address, String cityName);

	public void onRequestError(int errorStatus);
}
