/*
 * Shows the live buses of one route as map markers, one per bus id. The constructor indexes the
 * route's stops by id, so a bus without coordinates can be placed at its last stop; that fallback
 * writes the stop's coordinates back into the caller's LiveBusInfo. showBusOnMap rebuilds every
 * marker from the list given to the constructor. updateBusPosition then matches a newer list
 * against the markers: it adds markers for new buses, moves known ones and removes those no longer
 * listed. hideBus and showBus change only visibility, so hidden markers are still updated.
 */
package com.dalretia.pandabus.ui.map;

import android.content.Context;
import android.util.SparseArray;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.protocol.vo.LiveBusInfo;
import com.dalretia.pandabus.protocol.vo.Route;
import com.dalretia.pandabus.protocol.vo.Stop;
import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.IconUtils;
import com.dalretia.pandabus.ui.enums.IconAlignOnMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BusMarker implements AMap.OnMarkerClickListener {

	private AMap aMap;
	private List<LiveBusInfo> liveBuses;
	/**
	 * Bus id to its marker; this is the only record of the markers, so updateBusPosition and
	 * cleanBusMarker rely on it.
	 */
	private Map<String, Marker> busMarkers;
	private Context mContext;
	/**
	 * Passed to IconUtils.getBusIcon, so every marker of this instance uses the same icon.
	 */
	private int position;
	/**
	 * Stop id to Stop, filled once from the route, so later changes to the route's stop list are
	 * not seen.
	 */
	private SparseArray<Stop> stops;

	private static final FFLog LOG = FFLog.getLogInstance(BusMarker.class);
	boolean markerHidden = false;

	public BusMarker(Context context, int position, AMap aMap,
			List<LiveBusInfo> liveBuses, Route route) {
		super();
		mContext = context;
		this.aMap = aMap;
		this.position = position;
		this.liveBuses = liveBuses;
		busMarkers = new HashMap<String, Marker>();

		List<Stop> routeStops = route.getStops();
		stops = new SparseArray<Stop>(routeStops.size());
		for (Stop s : routeStops) {
			stops.put(s.getStopId(), s);
		}

	}

	public Map<String, Marker> showBusOnMap() {

		if (busMarkers != null) {
			// Removes the markers of an earlier call first, so calling this twice does not leave
			// duplicate markers on the map.
			cleanBusMarker();
		}

		for (LiveBusInfo liveBus : liveBuses) {
			// A bus with neither a full coordinate pair nor a last stop id gets no marker.
			if ((liveBus.getLatitude() != null && liveBus.getLongitude() != null)
					|| liveBus.getLastStopId() != null) {
				// no GPS fix: place the bus at its last passed stop
				if (liveBus.getLatitude() == null
						|| liveBus.getLongitude() == null) {
					Stop s = stops.get(liveBus.getLastStopId());
					liveBus.setLatitude(s.getLatitude());
					liveBus.setLongitude(s.getLongitude());
				}
				LatLng ll = new LatLng(liveBus.getLatitude(),
						liveBus.getLongitude());
				String title = mContext.getResources().getString(
						R.string.bus_Plate)
						+ liveBus.getBusName();
				String speed = "";

				// The speed part is added only for a positive speed: with speed 0 the subtitle
				// ends at the stop name, with 32.5 it ends with "," + speed label + "32.5" + unit.
				if (liveBus.getSpeed() > 0.0f) {
					speed = ","
							+ mContext.getResources()
									.getString(R.string.speed)
							+ liveBus.getSpeed()
							+ mContext.getResources().getString(R.string.kmh);
				}

				String subtitle = mContext.getResources().getString(
						R.string.last_stop)
						+ liveBus.getLastStopName() + speed;
				MarkerOptions options = AMapUtil.createMarkerOption(ll, title,
						subtitle, IconUtils.getBusIcon(position),
						IconAlignOnMap.CENTER);
				Marker m = aMap.addMarker(options);
				// The bus id is the key that updateBusPosition later uses to find this marker.
				busMarkers.put(liveBus.getBusId(), m);
			}

		}
		return busMarkers;
	}

	/**
	 * Null entries are skipped. Unlike showBusOnMap, the subtitle here always includes the speed,
	 * even when it is 0.
	 */
	public Map<String, Marker> updateBusPosition(List<LiveBusInfo> liveBuses) {

		int size = liveBuses.size();

		for (int i = 0; i < size; i++) {
			LiveBusInfo liveBus = liveBuses.get(i);
			if (liveBus != null && ((liveBus.getLatitude() != null
					&& liveBus.getLongitude() != null)
					|| liveBus.getLastStopId() != null)) {

				// no GPS fix: place the bus at its last passed stop
				if (liveBus.getLatitude() == null
						|| liveBus.getLongitude() == null) {
					Stop s = stops.get(liveBus.getLastStopId());
					liveBus.setLatitude(s.getLatitude());
					liveBus.setLongitude(s.getLongitude());
				}
				
				String key = liveBus.getBusId();
				Marker marker = busMarkers.get(key);
				if (marker == null) {
					LatLng pos = new LatLng(liveBus.getLatitude(),
							liveBus.getLongitude());
					
					String title = mContext.getResources().getString(
							R.string.bus_Plate)
							+ liveBus.getBusName();
					String subtitle = mContext.getResources().getString(
							R.string.last_stop)
							+ liveBus.getLastStopName()
							+ ","
							+ mContext.getResources().getString(R.string.speed)
							+ liveBus.getSpeed()
							+ mContext.getResources().getString(R.string.kmh);

					MarkerOptions option = AMapUtil
							.createMarkerOption(pos, title, subtitle,
									IconUtils.getBusIcon(position),
									IconAlignOnMap.CENTER);
					Marker m = aMap.addMarker(option);
					busMarkers.put(liveBus.getBusId(), m);
				} else {
					// Only the position and snippet change; the title set when the marker was
					// created stays.
					LatLng newPos = new LatLng(liveBus.getLatitude(),
							liveBus.getLongitude());
					marker.setPosition(newPos);
					String subtitle = mContext.getResources().getString(
							R.string.last_stop)
							+ liveBus.getLastStopName()
							+ ","
							+ mContext.getResources().getString(R.string.speed)
							+ liveBus.getSpeed()
							+ mContext.getResources().getString(R.string.kmh);
					marker.setSnippet(subtitle);
				}
			}
		}

		// remove markers of buses that are no longer reported
		Map<String, Marker> markersCopy = new HashMap<String, Marker>();
		markersCopy.putAll(busMarkers);
		Set<String> keys = markersCopy.keySet();
		for (String key : keys) {
			boolean isRunning = false;
			// A linear scan per marker, so the cost grows with markers times buses.
			for (LiveBusInfo bus : liveBuses) {
				// A bus that is listed but was skipped above for lack of any position still counts
				// as running, so its old marker stays at its last position.
				if (bus != null && bus.getBusId().equals(key)) {
					isRunning = true;
					break;
				}
			}
			if (!isRunning) {
				Marker m = busMarkers.get(key);
				if (m != null) {
					m.remove();
				}
				busMarkers.remove(key);
			}

		}
		markersCopy.clear();
		return busMarkers;
	}

	/**
	 * Removes each marker from the map, then empties the index so a later update recreates
	 * markers.
	 */
	public void cleanBusMarker() {
		if (busMarkers != null) {
			Set<String> keys = busMarkers.keySet();
			for (String key : keys) {
				Marker m = busMarkers.get(key);

				if (m != null) {
					m.remove();
				}
			}

		}
		busMarkers.clear();

	}

	public void hideBus() {
		if (busMarkers != null) {
			Collection<Marker> busMarker = busMarkers.values();
			for (Marker m : busMarker) {
				if (m != null) {
					m.setVisible(false);
				}
			}
		}
	}

	public void showBus() {
		if (busMarkers != null) {
			Collection<Marker> busMarker = busMarkers.values();
			for (Marker m : busMarker) {
				if (m != null) {
					m.setVisible(true);
				}
			}
		}
	}

	/**
	 * Returning true marks the click as handled, so the map's default click handling does not run.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {

		LOG.info("marker clicked:" + marker.getTitle());
		return true;
	}

}
