package com.amap.api.services.geocoder;

/*
 * Stand-in for the AMap services SDK's forward geocoding result; forward geocoding is never asked
 * for, so it holds nothing.
 */
public class GeocodeResult {
}
