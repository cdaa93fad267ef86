/*
 * Builds at most two NavigationRouteStop entries from a navigation reply through
 * createRGnrsWithString; createProtocolWithString ignores its input.
 */
package com.dalretia.pandabus.protocol.client;

import com.dalretia.pandabus.protocol.vo.NavigationRouteStop;

import java.util.ArrayList;
import java.util.List;

/*
 * 导航的站点
 */
public class RGNRS_V1 extends BaseRProtocol_V1 {

	private static final long serialVersionUID = 7217198140149698578L;

	private List<NavigationRouteStop> ngrs;

	public List<NavigationRouteStop> getNgrs() {
		return ngrs;
	}

	public void setNgrs(List<NavigationRouteStop> ngrs) {
		this.ngrs = ngrs;
	}

	@Override
	public void createProtocolWithString(String aStr) {
	}

	public void createRGnrsWithString(String str) {
		if (str != null && !"".equals(str)) {
			String[] routes = str.split(";", 3);
			ngrs = new ArrayList<NavigationRouteStop>();
			// The first entry takes the whole string and is added only when the second semicolon
			// field is non-empty. Input with no semicolon has no routes[1], so indexing throws.
			if (!"".equals(routes[1])) {
				ngrs.add(new NavigationRouteStop(str));
			}
			String tail = routes[routes.length - 1];
			String[] stops = tail.split(":", 3);
			// E.g. "a;b;c:d:e;f" has tail "c:d:e;f", last colon part "e;f" and first segment "e",
			// so a second entry is built from the tail.
			if (!"".equals(tail) && !"".equals(stops[stops.length - 1].split(";", 2)[0])) {
				ngrs.add(new NavigationRouteStop(tail));
			}
		}
	}

}
