/*
 * Parses a reply of exactly two semicolon fields, a count and a colon-separated list, into
 * GrslInfo entries.
 */
package com.dalretia.pandabus.protocol.client;

import com.dalretia.pandabus.protocol.vo.GrslInfo;

import java.util.ArrayList;
import java.util.List;

public class RGSRL_V1 extends BaseRProtocol_V1 {

	private static final long serialVersionUID = -4601304545007952884L;
	private List<GrslInfo> routes;

	@Override
	public void createProtocolWithString(String aStr) {
		if (!(aStr == null || "".equals(aStr))) {
			String[] msg = aStr.split(";");

			// Any other field count is ignored. The list is built only when the number of entries
			// matches the count: "2;a:b" gives two, while "3;a:b" leaves routes unchanged.
			if (msg.length == 2) {
				String[] gsrls = msg[1].split(":");
				if (gsrls.length == Integer.parseInt(msg[0])) {
					routes = new ArrayList<GrslInfo>();
					for (String string : gsrls) {
						routes.add(new GrslInfo(string));
					}
				}
			}

		}
	}

	public List<GrslInfo> getRoutes() {
		return routes;
	}

	public void setRoutes(List<GrslInfo> routes) {
		this.routes = routes;
	}

}
