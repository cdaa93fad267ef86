/*
 * Each call to execute creates a new GeocodeSearch with its own listener, so concurrent calls each
 * report separately to the same GeocoderCallbackListener. Only reverse geocoding is used; the
 * forward callback does nothing.
 */
package com.dalretia.pandabus.ui.http;

import android.content.Context;
import android.location.Location;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * Reverse geocodes a location through the AutoNavi (AMap) geocoder and reports to the listener,
 * on whatever thread the geocoder answers.
 */
public class AutoNaviGeocoderService {

	private Context context;
	private GeocoderCallbackListener listener;

	public AutoNaviGeocoderService(Context context, GeocoderCallbackListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Asks for the address within 200 metres of the location. Result code 0 with an address and a
	 * city gives onRequestSuccess; code 0 without them gives onRequestError(0); any other code is
	 * passed to onRequestError.
	 */
	public void execute(Location location) {
		GeocodeSearch geocoder = new GeocodeSearch(context);
		geocoder.setOnGeocodeSearchListener(new OnGeocodeSearchListener() {

			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				// A nonzero code is reported even when a result is present. Error code 0 therefore
				// means the request came back without an address or city, as opposed to a failed
				// request.
				if (rCode != 0) {
					listener.onRequestError(rCode);
				} else if (result != null && result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null
						&& result.getRegeocodeAddress().getCity() != null) {
					listener.onRequestSuccess(result);
				} else {
					listener.onRequestError(0);
				}
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
			}
		});
		LatLonPoint point = new LatLonPoint(location.getLatitude(), location.getLongitude());
		// The request is asynchronous: this returns at once, and the answer comes later through
		// the listener above.
		geocoder.getFromLocationAsyn(new RegeocodeQuery(point, 200, GeocodeSearch.AMAP));
	}
}
