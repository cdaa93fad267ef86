/*
 * Turns every semicolon-separated field of a reply into a LiveBusInfo, unlike RGLD_V1, which keeps
 * the first field for a count.
 */
package com.dalretia.pandabus.protocol.client;

import com.dalretia.pandabus.protocol.vo.LiveBusInfo;

import java.util.ArrayList;
import java.util.List;

public class RGRLD_V1 extends BaseRProtocol_V1 {

	private static final long serialVersionUID = 279296058945647439L;
	private List<LiveBusInfo> liveBusInfos;

	@Override
	public void createProtocolWithString(String aStr) {
		// Only the empty string is skipped; null reaches split and throws NullPointerException.
		if (!"".equals(aStr)) {
			String[] liveInfos = aStr.split(";");
			// This fails only for a string of separators alone, e.g. ";;" splits to an empty
			// array, leaving liveBusInfos unchanged.
			if (liveInfos.length > 0) {
				liveBusInfos = new ArrayList<LiveBusInfo>();
				for (int i = 0; i < liveInfos.length; i++) {
					LiveBusInfo liveBus = new LiveBusInfo(liveInfos[i]);
					liveBusInfos.add(liveBus);
				}
			}
		}
	}

	public List<LiveBusInfo> getLiveBusInfos() {
		return liveBusInfos;
	}

	public void setLiveBusInfos(List<LiveBusInfo> liveBusInfos) {
		this.liveBusInfos = liveBusInfos;
	}

}
