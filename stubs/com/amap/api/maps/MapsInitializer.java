package com.amap.api.maps;

/*
 * Stand-in for the AMap maps SDK's initializer: only the cache folder setting, which nothing reads.
 */
public class MapsInitializer {

	public static String sdcardDir;
}
