package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*
 * Stand-in for the AMap services SDK's place search, over the place list in stubs/data/pois.txt
 * (title|address|type|latitude|longitude, all in the served city, so the query's city is not
 * checked). A place matches when its title, address or type contains the keyword and its type
 * the category (empty matches all) and it lies inside the bound; with a bound the nearest come
 * first. The first page is returned.
 */
public class PoiSearch {

	/**
	 * The SDK's query also has setPageNum and setCityLimit, but this one has neither and drops the
	 * city argument.
	 */
	public static class Query {
		private final String keyword;
		private final String category;
		private int pageSize = 20;

		public Query(String keyword, String category, String city) {
			this.keyword = keyword == null ? "" : keyword;
			this.category = category == null ? "" : category;
		}

		public void setPageSize(int pageSize) { this.pageSize = pageSize; }
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.radius = radiusInMeters;
		}
	}

	static final String POIS = "stubs/data/pois.txt";

	private final Query query;
	private SearchBound bound;

	public PoiSearch(Context context, Query query) { this.query = query; }
	public void setBound(SearchBound bound) { this.bound = bound; }

	public PoiResult searchPOI() throws AMapException {
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(POIS), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AMapException("cannot read " + POIS, e);
		}
		List<PoiItem> found = new ArrayList<PoiItem>();
		for (String line : lines) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|");
			PoiItem poi = new PoiItem(f[0], f[1], f[2],
					new LatLonPoint(Double.parseDouble(f[3]), Double.parseDouble(f[4])));
			boolean named = f[0].contains(query.keyword) || f[1].contains(query.keyword) || f[2].contains(query.keyword);
			if (named && f[2].contains(query.category) && (bound == null || distance(poi) <= bound.radius))
				found.add(poi);
		}
		if (bound != null) {
			Collections.sort(found, new Comparator<PoiItem>() {
				@Override
				public int compare(PoiItem a, PoiItem b) {
					return Float.compare(distance(a), distance(b));
				}
			});
		}
		return new PoiResult(new ArrayList<PoiItem>(found.subList(0, Math.min(query.pageSize, found.size()))));
	}

	private float distance(PoiItem poi) {
		return AMapUtils.calculateLineDistance(
				new LatLng(bound.center.getLatitude(), bound.center.getLongitude()),
				new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()));
	}
}
