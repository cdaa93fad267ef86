package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/*
 * Stand-in for the AMap maps SDK's camera update: one change of the camera, made by
 * CameraUpdateFactory and applied by AMap.
 */
public final class CameraUpdate {

	static final int POSITION = 0, TARGET = 1, BOUNDS = 2, ZOOM_BY = 3, SCROLL = 4;
	private static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

	private final int kind;
	CameraPosition position;
	LatLng target;
	float zoom = Float.NaN;
	LatLngBounds bounds;
	int padding;
	float x, y;

	CameraUpdate(int kind) {
		this.kind = kind;
	}

	/** The camera after this update, for a map of width by height pixels. */
	CameraPosition apply(CameraPosition camera, int width, int height) {
		LatLng t = camera.target;
		float z = camera.zoom;
		float tilt = camera.tilt;
		float bearing = camera.bearing;
		switch (kind) {
		case POSITION:
			if (position.target != null)
				t = position.target;
			z = position.zoom;
			tilt = position.tilt;
			bearing = position.bearing;
			break;
		case TARGET:
			t = target;
			if (!Float.isNaN(zoom))
				z = zoom;
			break;
		case BOUNDS:
			t = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
					(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
			// the largest whole zoom at which the bounds fit inside the padded view
			double north = (bounds.northeast.latitude - bounds.southwest.latitude) * Projection.METRES_PER_DEGREE;
			double east = (bounds.northeast.longitude - bounds.southwest.longitude) * Projection.METRES_PER_DEGREE
					* Math.cos(Math.toRadians(t.latitude));
			double metresPerPixel = Math.max(east / Math.max(1, width - 2 * padding),
					north / Math.max(1, height - 2 * padding));
			z = MAX_ZOOM;
			while (z > MIN_ZOOM && Projection.metresPerPixel(t.latitude, z) < metresPerPixel)
				z--;
			break;
		case ZOOM_BY:
			z = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z + x));
			break;
		case SCROLL:
			double m = Projection.metresPerPixel(t.latitude, z);
			t = Projection.offset(t, x * m, y * m);
			break;
		}
		return CameraPosition.builder().target(t).zoom(z).tilt(tilt).bearing(bearing).build();
	}
}
