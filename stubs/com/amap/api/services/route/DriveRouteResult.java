package com.amap.api.services.route;

/*
 * Stand-in for the AMap services SDK's driving route result; driving routes are never asked for.
 */
public class DriveRouteResult {
}
