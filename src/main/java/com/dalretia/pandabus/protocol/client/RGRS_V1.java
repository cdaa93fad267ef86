/*
 * Wraps the whole reply in a single Route object.
 */
package com.dalretia.pandabus.protocol.client;

import com.dalretia.pandabus.protocol.vo.Route;

public class RGRS_V1 extends BaseRProtocol_V1 {
	private static final long serialVersionUID = 6299800938770290703L;
	private Route route;

	@Override
	public void createProtocolWithString(String aStr) {
		// There is no null or empty check; the raw string, even null, goes straight to the Route
		// constructor.
		route = new Route(aStr);
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

}
