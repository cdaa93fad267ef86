package com.amap.api.maps;

/*
 * Stand-in for the AMap maps SDK's on-map controls settings: there are no controls, so these do
 * nothing.
 */
public class UiSettings {

	public void setLogoPosition(int position) {}
	public void setScaleControlsEnabled(boolean enabled) {}
	public void setZoomControlsEnabled(boolean enabled) {}
	public void setRotateGesturesEnabled(boolean enabled) {}
	public void setTiltGesturesEnabled(boolean enabled) {}
}
