package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/*
 * Stand-in for the AMap maps SDK's camera update factory: each method describes one camera change.
 */
public class CameraUpdateFactory {

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		CameraUpdate update = new CameraUpdate(CameraUpdate.POSITION);
		update.position = position;
		return update;
	}

	public static CameraUpdate newLatLng(LatLng target) {
		CameraUpdate update = new CameraUpdate(CameraUpdate.TARGET);
		update.target = target;
		return update;
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		CameraUpdate update = newLatLng(target);
		update.zoom = zoom;
		return update;
	}

	/** Centres on the bounds at the largest zoom that shows them inside padding pixels. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		CameraUpdate update = new CameraUpdate(CameraUpdate.BOUNDS);
		update.bounds = bounds;
		update.padding = padding;
		return update;
	}

	public static CameraUpdate zoomIn() {
		CameraUpdate update = new CameraUpdate(CameraUpdate.ZOOM_BY);
		update.x = 1;
		return update;
	}

	public static CameraUpdate zoomOut() {
		CameraUpdate update = new CameraUpdate(CameraUpdate.ZOOM_BY);
		update.x = -1;
		return update;
	}

	/** Moves the view by pixels: x to the right, y down. */
	public static CameraUpdate scrollBy(float x, float y) {
		CameraUpdate update = new CameraUpdate(CameraUpdate.SCROLL);
		update.x = x;
		update.y = y;
		return update;
	}
}
