/*
 * Parses a route list reply into RouteInfo objects, one for each colon-separated field.
 */
package com.dalretia.pandabus.protocol.client;

import com.dalretia.pandabus.protocol.vo.RouteInfo;

import java.util.ArrayList;
import java.util.List;

public class RGRL_V1 extends BaseRProtocol_V1 {

	private static final long serialVersionUID = 1702609999114093852L;
	private List<RouteInfo> routes;

	public List<RouteInfo> getRoutes() {
		return routes;
	}

	public void setRoutes(List<RouteInfo> routes) {
		this.routes = routes;
	}

	@Override
	public void createProtocolWithString(String aStr) {
		// Null or empty input leaves routes unchanged; otherwise a new list replaces it. "1:2"
		// yields two entries, and trailing colons add none.
		if (!(aStr == null || "".equals(aStr))) {
			String[] routes = aStr.split(":");
			this.routes = new ArrayList<RouteInfo>();
			for (String string : routes) {
				this.routes.add(new RouteInfo(string));
			}
		}
	}

}
