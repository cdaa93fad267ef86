/*
 * Holds nearby stops that createRGnsWithString parses, one NearbyStopInfo per colon-separated
 * field; createProtocolWithString leaves the object unchanged.
 */
package com.dalretia.pandabus.protocol.client;

import com.dalretia.pandabus.protocol.vo.NearbyStopInfo;

import java.util.ArrayList;
import java.util.List;

public class RGNS_V1 extends BaseRProtocol_V1{

	private static final long serialVersionUID = 1L;
	private List<NearbyStopInfo> gnsList;

	public List<NearbyStopInfo> getGnsList() {
		return gnsList;
	}

	public void setGnsList(List<NearbyStopInfo> gnsList) {
		this.gnsList = gnsList;
	}

	@Override
	public void createProtocolWithString(String aStr) {

	}

	/**
	 * Null or empty input keeps gnsList as it was, null on a new object. Otherwise a fresh list
	 * replaces it; "a:b" gives two entries.
	 */
	public void createRGnsWithString(String aStr) {
		if (aStr != null && !"".equals(aStr)) {
			gnsList = new ArrayList<NearbyStopInfo>();
			String[] gnss = aStr.split(":");
			for (String gns : gnss) {
				NearbyStopInfo nearbystop = new NearbyStopInfo(gns);
				gnsList.add(nearbystop);
			}
		}
	}

}
