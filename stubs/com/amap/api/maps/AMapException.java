package com.amap.api.maps;

/*
 * Stand-in for the AMap maps SDK's checked exception, declared by the offline map download.
 */
public class AMapException extends Exception {
}
