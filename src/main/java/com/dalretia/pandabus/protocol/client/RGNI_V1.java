/*
 * Holds navigation entries that only createRGniWithString fills; the standard
 * createProtocolWithString hook does nothing with its input.
 */
package com.dalretia.pandabus.protocol.client;

import com.dalretia.pandabus.protocol.vo.NavigationInfo;

import java.util.ArrayList;
import java.util.List;

public class RGNI_V1 extends BaseRProtocol_V1 {

	private static final long serialVersionUID = 3640287470264394760L;

	private List<NavigationInfo> rgniList;

	public List<NavigationInfo> getRgniList() {
		return rgniList;
	}

	public void setRgniList(List<NavigationInfo> rgniList) {
		this.rgniList = rgniList;
	}

	@Override
	public void createProtocolWithString(String aStr) {

	}

	/**
	 * Each semicolon field becomes one NavigationInfo, in order. Null or empty input leaves
	 * rgniList untouched, and any other call replaces the earlier list.
	 */
	public void createRGniWithString(String rgniStr) {
		if (rgniStr != null && !"".equals(rgniStr)) {
			rgniList = new ArrayList<NavigationInfo>();
			String[] rgniArr = rgniStr.split(";");
			for (String rgni : rgniArr) {
				NavigationInfo navigationInfo = new NavigationInfo(rgni);
				rgniList.add(navigationInfo);
			}
		}
	}

}
