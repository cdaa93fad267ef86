/*
 * Converts in both directions between RouteSearch history rows and route value objects.
 * convertRouteFromRs turns history rows into RouteInfo for lists. convertRsFromRoute stamps a
 * Route with Session.currentCity's code to make a row.
 */
package com.dalretia.pandabus.helper;

import com.dalretia.pandabus.protocol.vo.Route;
import com.dalretia.pandabus.protocol.vo.RouteInfo;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.vo.RouteSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between routes and rows of the route search history.
 */
public class RouteSearchHelper {

  /**
   * Returns a new modifiable list, one RouteInfo per row, with the end stop as destination.
   */
  public static List<RouteInfo> convertRouteFromRs(List<RouteSearch> history) {
    // Keeps the history order; an empty history gives an empty list, and a null one throws
    // NullPointerException.
    List<RouteInfo> routes = new ArrayList<RouteInfo>();
    for (RouteSearch rs : history) {
      RouteInfo route = new RouteInfo();
      route.setRouteId(rs.getRouteId());
      route.setRouteName(rs.getRouteName());
      // The destination is the row's end stop, the value convertRsFromRoute took from
      // getDestination, so a round trip keeps it.
      route.setDestination(rs.getRouteEndStop());
      routes.add(route);
    }
    return routes;
  }

  /**
   * The history row of a route in the current city. A start or end time the route cannot format
   * (missing or shorter than two characters) is left null.
   */
  public static RouteSearch convertRsFromRoute(Route route) {
    RouteSearch rs = new RouteSearch();
    // Session.currentCity must be set, or this throws NullPointerException before any field is
    // copied.
    rs.setCityCode(Session.currentCity.getCityCode());
    rs.setRouteId(route.getRouteId());
    rs.setRouteName(route.getRouteName());
    rs.setRouteEndStop(route.getDestination());
    // Each time has its own guard, so a start time that fails still lets the end time be copied.
    try {
      rs.setRouteStartTime(route.getStartTime());
    } catch (RuntimeException e) {
      // no start time
    }
    try {
      rs.setRouteEndTime(route.getEndTime());
    } catch (RuntimeException e) {
      // no end time
    }
    return rs;
  }
}
