/*
 * OnLocationUpdate receives every fix, OnSatelliteCount receives a count only when a fix carries
 * one, and GetActivity returns the reporting screen.
 */
package com.dalretia.pandabus.ui;

import android.app.Activity;

import com.amap.api.location.AMapLocation;

/**
 * The screen GpsLocationService reports to, set with GpsLocationService.SetServiceClient. Calls
 * come on the main thread.
 */
public interface GpsLocationServiceClient {

	void OnLocationUpdate(AMapLocation location);

	void OnSatelliteCount(int satellites);

	Activity GetActivity();
}
