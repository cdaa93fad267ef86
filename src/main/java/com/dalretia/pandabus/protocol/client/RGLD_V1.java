/*
 * Parses a live-arrival reply. The first semicolon field gives the stop or minute count and
 * chooses a localized unit label. Each later field becomes one LiveBusInfo, in order.
 */
package com.dalretia.pandabus.protocol.client;

import com.dalretia.pandabus.protocol.utils.LocaleString;
import com.dalretia.pandabus.protocol.vo.LiveBusInfo;

import java.util.ArrayList;
import java.util.List;

public class RGLD_V1 extends BaseRProtocol_V1 {

	private static final long serialVersionUID = -5266128897253830954L;
	private List<LiveBusInfo> liveBusInfos;
	private String liveStops;
	private String unit;

	@Override
	public void createProtocolWithString(String aStr) {
		// Only the empty string is skipped; a null reply reaches split and throws
		// NullPointerException.
		if (!"".equals(aStr)) {
			String[] liveInfos = aStr.split(";");
			String time = liveInfos[0];
			// "l" selects the stops-left unit and anything else the minutes unit; e.g. "l3" gives
			// liveStops "3", while "s8", "a0" and "p0" keep their letter for the screen to test.
			if (time.startsWith("l")) {
				setUnit(LocaleString.getStop_Left());
			} else {
				setUnit(LocaleString.getMin_A_Bus());
			}
			setLiveStops(time.startsWith("l") ? time.substring(1) : time);
			// With only the count field, e.g. "l3", liveBusInfos is not touched; "l3;x;y" gives a
			// new list of two entries.
			if (liveInfos.length > 1) {
				liveBusInfos = new ArrayList<LiveBusInfo>();
				for (int i = 1; i < liveInfos.length; i++) {
					LiveBusInfo liveBus = new LiveBusInfo(liveInfos[i]);
					liveBusInfos.add(liveBus);
				}
			}
		}
	}

	public String getLiveStops() {
		return liveStops;
	}

	public void setLiveStops(String liveStops) {
		this.liveStops = liveStops;
	}

	public List<LiveBusInfo> getLiveBusInfos() {
		return liveBusInfos;
	}

	public void setLiveBusInfos(List<LiveBusInfo> liveBusInfos) {
		this.liveBusInfos = liveBusInfos;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

}
