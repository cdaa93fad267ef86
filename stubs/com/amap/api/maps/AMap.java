package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the AMap maps SDK's map object: it keeps the camera and the overlays (markers,
 * polylines, circles) without drawing them. Camera updates apply at once; the change listener and
 * the callback hear of them on the main looper. The camera starts on the served city (Dalian) at
 * zoom 15. The perform and get methods at the end are test hooks.
 */
public class AMap {

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();
		void onCancel();
	}

	private final MapView view;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<Object> overlays = new ArrayList<Object>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = CameraPosition.builder().target(new LatLng(38.9140, 121.6147)).zoom(15).build();
	private boolean loaded;
	private volatile OnMapLoadedListener loadedListener;
	private volatile OnCameraChangeListener cameraListener;
	private volatile OnMapClickListener clickListener;
	private volatile OnMarkerClickListener markerListener;
	private volatile InfoWindowAdapter infoWindowAdapter;
	private Marker infoWindowMarker;
	private View infoWindowView;

	AMap(MapView view) {
		this.view = view;
	}

	public synchronized CameraPosition getCameraPosition() { return camera; }
	public void moveCamera(CameraUpdate update) { change(update, null); }
	public void animateCamera(CameraUpdate update) { change(update, null); }

	/**
	 * durationMs is ignored in this stub, unlike AMap, which animates the camera over that time;
	 * here the callback only ever gets onFinish, never onCancel, since no later move can interrupt
	 * it.
	 */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		change(update, callback);
	}

	private void change(CameraUpdate update, final CancelableCallback callback) {
		final CameraPosition position;
		synchronized (this) {
			camera = update.apply(camera, width(), height());
			position = camera;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				OnCameraChangeListener listener = cameraListener;
				if (listener != null) {
					listener.onCameraChange(position);
					listener.onCameraChangeFinish(position);
				}
				if (callback != null)
					callback.onFinish();
			}
		});
	}

	/** Moves finish at once, so there is nothing to stop. */
	public void stopAnimation() {}
	/**
	 * Does nothing in this stub, unlike AMap, which turns on its my-location layer.
	 */
	public void setMyLocationEnabled(boolean enabled) {}
	public UiSettings getUiSettings() { return uiSettings; }

	public Projection getProjection() {
		return new Projection(getCameraPosition(), width(), height());
	}

	private int width() {
		return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
	}

	private int height() {
		return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
	}

	/** The map counts as loaded once a listener is set: it hears so once, on the main looper. */
	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		loadedListener = listener;
		main.post(new Runnable() {
			@Override
			public void run() {
				OnMapLoadedListener listener = loadedListener;
				if (!loaded && listener != null) {
					loaded = true;
					listener.onMapLoaded();
				}
			}
		});
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) { clickListener = listener; }

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

	public synchronized Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		overlays.add(marker);
		return marker;
	}

	public synchronized Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(this, options);
		overlays.add(line);
		return line;
	}

	public synchronized Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(this, options);
		overlays.add(circle);
		return circle;
	}

	public synchronized void clear() {
		overlays.clear();
		infoWindowMarker = null;
		infoWindowView = null;
	}

	/** Called by an overlay's remove(); an overlay no longer on the map is ignored. */
	public synchronized void removeOverlay(Object overlay) {
		overlays.remove(overlay);
		if (overlay == infoWindowMarker)
			hideInfoWindow(infoWindowMarker);
	}

	/** Called by Marker.showInfoWindow(): one window at a time, its view from the adapter. */
	public void showInfoWindow(Marker marker) {
		InfoWindowAdapter adapter = infoWindowAdapter;
		View window = null;
		if (adapter != null) {
			window = adapter.getInfoWindow(marker);
			if (window == null)
				window = adapter.getInfoContents(marker);
		}
		synchronized (this) {
			infoWindowMarker = marker;
			infoWindowView = window;
		}
	}

	public synchronized void hideInfoWindow(Marker marker) {
		if (infoWindowMarker == marker) {
			infoWindowMarker = null;
			infoWindowView = null;
		}
	}

	/** Test hook: the marker whose info window is open, or null. */
	public synchronized Marker getInfoWindowMarker() { return infoWindowMarker; }

	/** Test hook: the view the InfoWindowAdapter gave for the open window, or null. */
	public synchronized View getInfoWindowView() { return infoWindowView; }

	/** Test hook: a tap on the map at the point. */
	public void performMapClick(LatLng point) {
		OnMapClickListener listener = clickListener;
		if (listener != null)
			listener.onMapClick(point);
	}

	/** Test hook: a tap on the marker; unless the listener consumes it, its info window opens. */
	public boolean performMarkerClick(Marker marker) {
		OnMarkerClickListener listener = markerListener;
		boolean consumed = listener != null && listener.onMarkerClick(marker);
		if (!consumed)
			marker.showInfoWindow();
		return consumed;
	}

	/** Test hook: the markers on the map, oldest first. */
	public List<Marker> getMarkers() { return overlays(Marker.class); }

	/** Test hook: the polylines on the map, oldest first. */
	public List<Polyline> getPolylines() { return overlays(Polyline.class); }

	/** Test hook: the circles on the map, oldest first. */
	public List<Circle> getCircles() { return overlays(Circle.class); }

	private synchronized <T> List<T> overlays(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Object overlay : overlays)
			if (type.isInstance(overlay))
				found.add(type.cast(overlay));
		return found;
	}
}
