package com.amap.api.services.core;

/*
 * Stand-in for the AMap services SDK's checked exception: a search that could not be made.
 */
public class AMapException extends Exception {

	public AMapException(String message, Throwable cause) { super(message, cause); }
}
