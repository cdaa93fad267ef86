package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;

/*
 * Stand-in for the AMap services SDK's route search, walking only: the route is one path of one
 * step, the straight line from start to target. The answer comes with code 0 on the calling
 * thread, before calculateWalkRouteAsyn returns.
 */
public class RouteSearch {

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);
		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class WalkRouteQuery {
		final FromAndTo fromAndTo;

		/**
		 * The mode is dropped here, whereas the SDK's query keeps it and returns it from getMode.
		 */
		public WalkRouteQuery(FromAndTo fromAndTo, int mode) { this.fromAndTo = fromAndTo; }
	}

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		LatLonPoint from = query.fromAndTo.from;
		LatLonPoint to = query.fromAndTo.to;
		WalkStep step = new WalkStep(Arrays.asList(from, to));
		WalkRouteResult result = new WalkRouteResult(from, to, Collections.singletonList(new WalkPath(Collections.singletonList(step))));
		if (listener != null)
			listener.onWalkRouteSearched(result, 0);
	}
}
