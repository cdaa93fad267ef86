/*
 * Draws one walking route between two points: a start marker, one orange polyline per walking step
 * and an end marker. showWalkPath clears the earlier drawing and then uses the result cached in
 * Session.walkPathCache under routeId or runs an asynchronous AMap walk route search. A successful
 * search result is cached unless routeId is -1, then drawn. Drawing is posted to the UI thread and
 * skipped once cancelDrawWalkPath has set the flag, so a late result cannot draw after
 * cancellation.
 */
package com.dalretia.pandabus.ui.map;

import android.app.Activity;
import android.util.SparseArray;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.Session;

import java.util.List;

public class WalkPath implements RouteSearch.OnRouteSearchListener, AMap.OnMarkerClickListener {

	private static final FFLog LOG = FFLog.getLogInstance(WalkPath.class);

	private AMap aMap;
	private LatLonPoint startPoint;
	private LatLonPoint endPoint;
	Marker startMarker;
	Marker endMarker;
	/**
	 * Step index to its polyline, so cleanWalkPath can remove each one.
	 */
	SparseArray<Polyline> walkpath;
	Activity context;
	private int routeId;
	/**
	 * Never reset, so once cancelled this instance draws nothing again.
	 */
	private boolean isCanceled;
	private static final float LINE_WIDTH = 15;

	public WalkPath(Activity context, AMap aMap, LatLonPoint startPoint,
			LatLonPoint endPoint, int routeId) {
		super();
		this.aMap = aMap;
		this.context = context;
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		walkpath = new SparseArray<Polyline>();
		this.routeId = routeId;
		this.isCanceled = false;

	}

	public void showWalkPath() {

		cleanWalkPath();
		// routeId -1 means the result is not cached
		if (routeId == -1) {

			getWalkPath();

		} else {

			// On a cache miss it falls back to a search, as for -1.
			WalkRouteResult route = Session.walkPathCache.get(routeId);

			if (route != null) {

				drawWalkPath(aMap, route);

			} else {

				getWalkPath();

			}

		}

	}

	private void getWalkPath() {

		RouteSearch routeSearch = new RouteSearch(context);
		routeSearch.setRouteSearchListener(this);

		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(
				fromAndTo, 0);
		// Returns at once; the result arrives later in onWalkRouteSearched.
		routeSearch.calculateWalkRouteAsyn(query);

	}

	private void drawWalkPath(final AMap mMap,
			final WalkRouteResult walkRouteResult) {
		if (mMap == null) {
			LOG.warn("map is null");
			return;
		}
		if (walkRouteResult == null) {
			LOG.warn("overlay is null");
			return;
		}

		// Only the first path is drawn; search results reach here only when at least one path
		// exists.
		com.amap.api.services.route.WalkPath walkPath = walkRouteResult
				.getPaths().get(0);

		final List<WalkStep> walkSteps = walkPath.getSteps();

		// Markers and lines are added inside runOnUiThread, so this also works when the search
		// result arrives on another thread.
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Checked when the runnable runs, so a cancel issued after posting still prevents
				// drawing.
				if (!isCanceled) {
					LOG.info("start show walk path");

					// Anchor 0.5, 0.8 puts the point at the icon's horizontal centre, 80% of the
					// way down.
					startMarker = mMap.addMarker(new MarkerOptions()
							.position(
									AMapUtil.PointConvert(walkRouteResult
											.getStartPos()))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.start))
							.title(null).anchor(0.5f, 0.8f));

					Polyline line;
					for (int i = 0; i < walkSteps.size(); i++) {
						line = mMap.addPolyline(new PolylineOptions().addAll(
								AMapUtil.convertArrList(walkSteps.get(i)
										.getPolyline()))
								.color(context.getResources().getColor(
										R.color.orange)).width(LINE_WIDTH));
						walkpath.put(i, line);
					}

					endMarker = mMap.addMarker(new MarkerOptions()
							.position(
									AMapUtil.PointConvert(walkRouteResult
											.getTargetPos()))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.end)).title(null)
							.anchor(0.5f, 0.8f));

				}
			}
		});

	}

	public void cancelDrawWalkPath() {
		isCanceled = true;
	}

	/**
	 * Markers first, then every step polyline; the array is emptied so the next draw starts from
	 * index 0.
	 */
	public void cleanWalkPath() {

		clearMarker();
		Polyline line;
		int size = walkpath.size();

		for (int i = 0; i < size; i++) {

			line = walkpath.valueAt(i);
			line.remove();
		}

		walkpath.clear();

	}

	private void clearMarker() {
		if (startMarker != null) {
			startMarker.remove();
		}
		if (endMarker != null) {
			endMarker.remove();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// Returning true marks the click as handled, so the map's default click handling does not
		// run.
		return true;
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		// Only rCode 0 with at least one path is handled; any other result is dropped and nothing
		// is drawn.
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {

				LOG.info("get route success");
				if (routeId != -1) {
					Session.walkPathCache.put(routeId, result);
				}

				drawWalkPath(aMap, result);

			}
		}

	}

}
