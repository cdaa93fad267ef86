/*
 * Maps stops to and from StopSearch history rows. Only the stop name makes the round trip, and the
 * city code is added from Session on the way into history.
 */
package com.dalretia.pandabus.helper;

import com.dalretia.pandabus.protocol.vo.StopInfo;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.vo.StopSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between stops and rows of the stop search history.
 */
public class StopSearchHelper {

  /**
   * The history row of a stop in the current city.
   */
  public static StopSearch convertSsFromStopInfo(StopInfo stop) {
    StopSearch ss = new StopSearch();
    // Session.currentCity must be set, or this throws NullPointerException.
    ss.setCityCode(Session.currentCity.getCityCode());
    ss.setStopName(stop.getStopName());
    return ss;
  }

  /**
   * Returns a new modifiable list of stops carrying only their names; the key stays null.
   */
  public static List<StopInfo> convertStopsFromSS(List<StopSearch> history) {
    // Keeps the history order; an empty history gives an empty list.
    List<StopInfo> stops = new ArrayList<StopInfo>();
    for (StopSearch ss : history) {
      StopInfo stop = new StopInfo();
      stop.setStopName(ss.getStopName());
      stops.add(stop);
    }
    return stops;
  }
}
