package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/*
 * Stand-in for the AMap services SDK's reverse geocoder. A point lies in the nearest city of
 * stubs/data/offline_cities.txt (name|size|version|province|district|latitude|longitude), in that
 * row's district; the city is the name plus "市". The address is province (left out where it is
 * the city itself), city, district and the title of the nearest place within 5 km from
 * stubs/data/pois.txt. The answer comes with code 0 on the calling thread, before
 * getFromLocationAsyn returns; code 1 with no result if a data file cannot be read.
 */
public class GeocodeSearch {

	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);
		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private static final String CITIES = "stubs/data/offline_cities.txt";
	private static final int PLACE_RADIUS = 5000;

	private final Context context;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) { this.context = context; }

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		RegeocodeResult result = null;
		int code = 0;
		try {
			result = new RegeocodeResult(address(query.point));
		} catch (IOException e) {
			code = 1;
		} catch (AMapException e) {
			code = 1;
		}
		if (listener != null)
			listener.onRegeocodeSearched(result, code);
	}

	private RegeocodeAddress address(LatLonPoint point) throws IOException, AMapException {
		LatLng here = new LatLng(point.getLatitude(), point.getLongitude());
		String[] nearest = null;
		float best = Float.MAX_VALUE;
		for (String line : Files.readAllLines(Paths.get(CITIES), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|");
			float d = AMapUtils.calculateLineDistance(here, new LatLng(Double.parseDouble(f[5]), Double.parseDouble(f[6])));
			if (d < best) {
				best = d;
				nearest = f;
			}
		}
		String province = nearest[3];
		String city = nearest[0] + "市";
		String district = nearest[4];

		PoiSearch.Query nearby = new PoiSearch.Query("", "", city);
		nearby.setPageSize(1);
		PoiSearch search = new PoiSearch(context, nearby);
		search.setBound(new PoiSearch.SearchBound(point, PLACE_RADIUS));
		List<PoiItem> places = search.searchPOI().getPois();
		String place = places.isEmpty() ? "" : places.get(0).getTitle();

		return new RegeocodeAddress((province.equals(city) ? "" : province) + city + district + place,
				province, city, district);
	}
}
