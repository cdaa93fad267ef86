/*
 * Draws one bus line on an AMap: a colored polyline along the path and one marker per stop,
 * tracked by stop index. The constructor registers this object as the map's marker click listener
 * and info window adapter, replacing any earlier ones, so the most recently built BusLine handles
 * clicks and popups for every marker on that map. showBusLine must run before updateLine, which
 * reuses the stored polyline. The position value picks line color, stop icon and alarm icon
 * through IconUtils. Clicking a marker animates the camera to it, then shows a popup with title,
 * subtitle and, for stop markers, an alarm button tagged with the stop index.
 */
package com.dalretia.pandabus.ui.map;

import android.content.Context;
import android.util.SparseArray;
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
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.protocol.vo.Stop;
import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.IconUtils;
import com.dalretia.pandabus.ui.enums.IconAlignOnMap;

import java.util.List;

public class BusLine implements AMap.OnMarkerClickListener,AMap.InfoWindowAdapter{
	
	private static final float LINE_WIDTH = 18f;
	
	private Context context;
	
	private AMap map;
	
	private List<LatLng> path;
	
	/**
	 * Index into IconUtils for the line color, stop icon and alarm icon.
	 */
	private int position;
	
	private List<Stop> stops;
	
	private String lineName;
	
	private Polyline line;
	
	/**
	 * Keyed by Stop.getIndex(); a duplicate index replaces the earlier entry, leaving the first
	 * marker on the map but no longer tracked here.
	 */
	private SparseArray<Marker> stopsMarker;
	
	/**
	 * Last marker clicked or opened by index; the hide and show popup methods act on it.
	 */
	private Marker clickedMarker;
	
	private LayoutInflater li;
	
	private static final FFLog LOG = FFLog.getLogInstance(BusLine.class);
	
	public BusLine(Context context, AMap map, List<LatLng> path, int position, List<Stop> stops, String busLineName) {
		this.context = context;
		this.map = map;
		this.path = path;
		this.position = position;
		this.stops = stops;
		this.lineName = busLineName;
		
		// Sets only the initial capacity; the array starts empty.
		stopsMarker = new SparseArray<Marker>(stops.size());
		
		li = LayoutInflater.from(context);
		
		// Both registrations replace whatever the map had before.
		this.map.setOnMarkerClickListener(this);
		this.map.setInfoWindowAdapter(this);
	}
	
	public Polyline showBusLine() {
		PolylineOptions options = new PolylineOptions();
		options.addAll(path);
		options.color(context.getResources().getColor(IconUtils.getContentViewBgColor(position)));
		options.width(LINE_WIDTH);
		
		// Kept so updateLine can change the points and color without adding a new polyline.
		line  = map.addPolyline(options);
		
		showStopMarker();
		
		return line;
	}
	
	private void showStopMarker() {
		for(Stop stop:stops) {
			LatLng pos = new LatLng(stop.getLatitude(),stop.getLongitude());
			
			MarkerOptions options = AMapUtil.createMarkerOption(pos, stop.getStopName(), lineName, IconUtils.getStopIcon(position), IconAlignOnMap.CENTER);
			Marker m = map.addMarker(options);
			
			// The stop index stored on the marker tells getInfoWindow to show the alarm button and
			// becomes that button's tag.
			m.setObject(stop.getIndex());
			
			stopsMarker.put(stop.getIndex(), m);
		}
		
	}
	
	//update bus line setting
	public void updateLine(List<LatLng> path, int position, List<Stop> stops, String busLineName) {
		this.path = path;
		this.position = position;
		this.stops = stops;
		this.lineName = busLineName;
		
		// Old markers are removed first so stops from the previous line don't stay on the map.
		removeStopMarker();
		// Needs line to have been set by showBusLine.
		line.setPoints(path);
		line.setColor(context.getResources().getColor(IconUtils.getContentViewBgColor(this.position)));
		showStopMarker();
	}
	
	public void removeStopMarker() {
		int size = stopsMarker.size();
		for(int i=0;i<size;i++) {
			stopsMarker.valueAt(i).remove();
		}
		stopsMarker.clear();
	}
	
	public void hideMarkers() {
		int size = stopsMarker.size();
		for(int i=0;i<size;i++) {
			stopsMarker.valueAt(i).setVisible(false);
		}
		
		//not show info window
		hideMarkerInfoWindow();
	}
	
	public void showMarkers() {
		int size = stopsMarker.size();
		for(int i=0;i<size;i++) {
			stopsMarker.valueAt(i).setVisible(true);
		}
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		LOG.info("getInfoContents");
		// Returns the same custom view as getInfoWindow.
		return getInfoWindow(marker);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		LOG.info("getInfoWindow" + marker.getObject());
		View v = li.inflate(R.layout.popup, null);
		boolean rightButton = true;
		// Markers without an object, i.e. not created by showStopMarker, get no alarm button.
		if(marker.getObject() == null) {
			rightButton = false;
		}
		render(marker, v, rightButton);
		return v;
	}
	
	public void hideMarkerInfoWindow() {
		if(clickedMarker == null) return;
		if(clickedMarker.isInfoWindowShown()) {
			clickedMarker.hideInfoWindow();
		}
		
	}
	
	public void showMarkerInfoWindow(int index) {
		int size = stopsMarker.size();
		// The check bounds index by the number of markers, while get looks up by stop index key;
		// stops indexed 0 to 4 give size 5, so index 3 finds its marker.
		if(size > 0 && size > index) {
			clickedMarker = stopsMarker.get(index);
			clickedMarker.showInfoWindow();
		}
	}
	
	public void showMarkerInfoWindow() {
		if(clickedMarker == null) return;
		if(!clickedMarker.isInfoWindowShown()) {
			clickedMarker.showInfoWindow();
		}
	}
	
	/**
	 * 监听marker被点击后回调的方法。
	 */
	@Override
	public boolean onMarkerClick(final Marker marker) {
		clickedMarker = marker;
		//move to marker
		
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), map.getCameraPosition().zoom), 500, new AMap.CancelableCallback() {
            @Override
            public void onFinish() {
            	marker.showInfoWindow();
            }

            @Override
            public void onCancel() {
                // On a cancelled move the popup is not opened.
                map.stopAnimation();
            }
        });
			
		return true;
	}

	/**
	 * 自定义view并且绑定数据方法
	 */
	private void render(Marker marker, View view, boolean withRightButton) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		// Missing title or subtitle shows blank rather than any text from the layout.
		if (title != null) {
			titleUi.setText(title);
		} else {
			titleUi.setText("");
		}

		String subtitle = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.subtitle));
		if (subtitle != null) {
			snippetUi.setText(subtitle);
		} else {
			snippetUi.setText("");
		}

		ImageView rightBtn = ((ImageView) view.findViewById(R.id.ImageButtonRight));
		if (withRightButton) {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setImageResource(IconUtils.getAlarmIcon(position));
			
			LOG.info("marker object:" + marker.getObject());
			// The tag holds the stop index, so code that reads it can tell which stop the button
			// belongs to.
			rightBtn.setTag(marker.getObject());
		} else {
			rightBtn.setVisibility(View.GONE);
		}
	}
}
