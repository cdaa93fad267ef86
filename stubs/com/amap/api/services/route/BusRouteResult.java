package com.amap.api.services.route;

/*
 * Stand-in for the AMap services SDK's bus route result; bus routes are never asked for.
 */
public class BusRouteResult {
}
