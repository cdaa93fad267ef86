package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/*
 * Stand-in for the AMap maps SDK's projection: view pixels to places, linear around the camera
 * target, north up, with the Web Mercator scale (256-pixel tiles) at the camera's zoom.
 */
public class Projection {

	static final double METRES_PER_DEGREE = 111320;

	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	public LatLng fromScreenLocation(Point point) {
		double m = metresPerPixel(camera.target.latitude, camera.zoom);
		return offset(camera.target, (point.x - width / 2.0) * m, (point.y - height / 2.0) * m);
	}

	static double metresPerPixel(double latitude, float zoom) {
		return 40075016.686 * Math.cos(Math.toRadians(latitude)) / (256 * Math.pow(2, zoom));
	}

	/** The place east metres to the east and south metres to the south of from. */
	static LatLng offset(LatLng from, double east, double south) {
		return new LatLng(from.latitude - south / METRES_PER_DEGREE,
				from.longitude + east / (METRES_PER_DEGREE * Math.cos(Math.toRadians(from.latitude))));
	}
}
