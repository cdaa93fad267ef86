/*
 * Draws a planned trip on the map: walking legs between point pairs and bus legs with their path
 * and stop markers. It also serves as the map's marker-click listener and info window adapter.
 * Only the four-argument constructor prepares the stop marker list and inflater and registers
 * these listeners. drawNavigationLine first starts the walking legs, which draw later and
 * asynchronously, then draws each bus leg and returns the stop positions. Every drawn polyline,
 * marker and WalkPath is kept so that clear can take them off the map.
 */
package com.dalretia.pandabus.ui.map;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.protocol.vo.NavigationRouteStop;
import com.dalretia.pandabus.protocol.vo.Stop;
import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.IconUtils;
import com.dalretia.pandabus.ui.enums.IconAlignOnMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationLine implements AMap.OnMarkerClickListener,
		AMap.InfoWindowAdapter {

	private static final FFLog LOG = FFLog.getLogInstance(NavigationLine.class);
	private Activity context;
	private AMap map;
	/**
	 * Each inner list describes one walking leg; only its first two points, start and end, are
	 * read.
	 */
	private List<List<LatLonPoint>> latLonPoints;
	/**
	 * One entry per bus leg; its index picks the colour and stop icon of that leg.
	 */
	private List<NavigationRouteStop> nrsLines;
	private List<Marker> stopsMarker;
	private LayoutInflater inflater;

	private List<WalkPath> walkpath = new ArrayList<WalkPath>();
	private View infoView;
	private List<Polyline> lines = new ArrayList<Polyline>();

	/**
	 * Read when a leg is drawn, so setLineWidth affects only polylines drawn afterwards.
	 */
	private float lineWidth = 15;

	public NavigationLine(Activity context, AMap map,
			List<List<LatLonPoint>> latLonPoints) {
		super();
		this.context = context;
		this.map = map;
		this.latLonPoints = latLonPoints;
	}

	public NavigationLine(Activity context, AMap map,
			List<List<LatLonPoint>> latLonPoints,
			List<NavigationRouteStop> nrsLines) {
		super();
		this.context = context;
		this.map = map;
		this.latLonPoints = latLonPoints;
		this.nrsLines = nrsLines;
		stopsMarker = new ArrayList<Marker>();
		inflater = LayoutInflater.from(context);
		// Registering replaces any marker-click listener and info window adapter the map had
		// before.
		this.map.setOnMarkerClickListener(this);
		this.map.setInfoWindowAdapter(this);

	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = (float) lineWidth;
	}

	public List<LatLng> drawNavigationLine() {

		if (latLonPoints != null) {

			// Each walk leg starts a route search, so these lines appear after the bus legs.
			drawWalkPath();

		}
		List<LatLng> paths = new ArrayList<LatLng>();
		if (!nrsLines.isEmpty()) {
			for (int i = 0; i < nrsLines.size(); i++) {
				NavigationRouteStop nrs = nrsLines.get(i);

				List<com.dalretia.pandabus.protocol.vo.LatLng> pathLatLng = nrs
						.getPathLatLng();

				if (pathLatLng != null && !pathLatLng.isEmpty()) {

					List<LatLng> path = new ArrayList<LatLng>();
					for (com.dalretia.pandabus.protocol.vo.LatLng latLng : pathLatLng) {
						path.add(new LatLng(latLng.getLatitude(), latLng
								.getLongitude()));
					}

					PolylineOptions options = new PolylineOptions();
					options.addAll(path);
					// The colour index is the leg index times 8: leg 0 uses 0, leg 1 uses 8, leg 2
					// uses 16. The stop icon below uses the same index, so a leg's line and its
					// stops match.
					options.color(context.getResources().getColor(
							IconUtils.getContentViewBgColor(i * 8)));
					options.width(lineWidth);
					lines.add(map.addPolyline(options));
				}

				List<Stop> stops = nrs.getStops();

				if (stops != null && !stops.isEmpty()) {

					for (int j = 0; j < stops.size(); j++) {
						Stop stop = stops.get(j);
						LatLng pos = new LatLng(stop.getLatitude(),
								stop.getLongitude());

						MarkerOptions markerOptions = AMapUtil
								.createMarkerOption(pos, stop.getStopName(),
										nrs.getRouteName(),
										IconUtils.getStopIcon(i * 8),
										IconAlignOnMap.CENTER);
						Marker m = map.addMarker(markerOptions);
						// The returned list holds stop positions in leg then stop order, not the
						// path points of the polylines.
						paths.add(pos);

						// tag the marker with its route index and stop
						Map<Integer, Stop> rs = new HashMap<Integer, Stop>();
						rs.put(i, stop);
						// The one-entry map is what getInfoWindow checks for to decide whether to
						// show the right button.
						m.setObject(rs);
						stopsMarker.add(m);
					}
				}

			}
		}
		return paths;

	}

	/**
	 * 隐藏导航界面中的所有线路
	 */
	public void clear() {

		for (Polyline line : lines) {
			line.remove();
		}

		for (Marker marker : stopsMarker) {
			marker.remove();
		}

		if (!walkpath.isEmpty()) {
			for (WalkPath walk : walkpath) {
				// Cleaning removes what is drawn; cancelling also stops a search still in flight
				// from drawing after the clear.
				walk.cleanWalkPath();
				walk.cancelDrawWalkPath();
			}

			walkpath.clear();
		}

	}

	public void drawWalkPath() {
		for (List<LatLonPoint> latLonPoint : latLonPoints) {
			// Each leg uses route id -1, so it always starts a fresh search and is never cached.
			WalkPath walk = new WalkPath(context, map, latLonPoint.get(0),
					latLonPoint.get(1), -1);
			walk.showWalkPath();
			walkpath.add(walk);
		}

	}

	public void hideMarkers() {
		int size = stopsMarker.size();

		for (int i = 0; i < size; i++) {
			Marker m = stopsMarker.get(i);
			m.setVisible(false);
		}

	}

	public void showMarkers() {
		int size = stopsMarker.size();
		for (int i = 0; i < size; i++) {
			Marker m = stopsMarker.get(i);
			m.setVisible(true);
		}

	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returns the same custom view as getInfoWindow.
		return getInfoWindow(marker);

	}

	@Override
	public View getInfoWindow(Marker marker) {
		LOG.info("getInfoWindow" + marker.getObject());
		// A new view is inflated on each call and kept, so render and hideInfoWindow act on the
		// latest one.
		infoView = inflater.inflate(R.layout.popup, null);
		render(marker, marker.getObject() != null);
		return infoView;
	}

	public void hideInfoWindow() {
		if (infoView != null) {
			infoView.setVisibility(View.GONE);
			infoView = null;
		}
	}

	/**
	 * A null title or snippet is shown as empty text rather than left from an earlier marker.
	 */
	private void render(Marker marker, boolean withRightButton) {

		String title = marker.getTitle();
		TextView titleUi = ((TextView) infoView.findViewById(R.id.title));

		if (title != null) {
			titleUi.setText(title);
		} else {
			titleUi.setText("");
		}

		String subtitle = marker.getSnippet();

		TextView snippetUi = ((TextView) infoView.findViewById(R.id.subtitle));
		if (subtitle != null) {
			snippetUi.setText(subtitle);
		} else {
			snippetUi.setText("");
		}

		ImageView rightBtn = (ImageView) infoView
				.findViewById(R.id.ImageButtonRight);

		if (withRightButton) {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setTag(marker.getObject());
		} else {
			rightBtn.setVisibility(View.GONE);
		}
		rightBtn.setVisibility(View.GONE);

	}

	@Override
	public boolean onMarkerClick(final Marker marker) {

		LOG.info("onMarkerClick");
		LatLng latLng = marker.getPosition();
		// Centres the marker at the current zoom over 500 ms and opens its info window only when
		// the move ends; returning true replaces the map's default click handling.
		map.animateCamera(
				CameraUpdateFactory.newLatLngZoom(latLng,
						map.getCameraPosition().zoom), 500,
				new AMap.CancelableCallback() {

					@Override
					public void onFinish() {
						marker.showInfoWindow();
					}

					@Override
					public void onCancel() {
						// If the move is cancelled, the animation stops and no info window opens.
						map.stopAnimation();
					}

				});

		return true;

	}

}
