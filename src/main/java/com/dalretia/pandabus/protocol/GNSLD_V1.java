/*
 * Builds the GNSLD request for arrival and position data at several route and stop pairs. The
 * pairs are kept as three parallel lists, where index i of each list makes up one record. The
 * constructor sets the GNSLD command and base fields and keeps the caller's list references as
 * they are, so later changes to those lists show up in the output. protocolToString writes the
 * base part through protocolToString0, then each record.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

import java.util.List;

/**
 * 获得多个站点多个路线的到站和位置信息，V1协议
 */
public class GNSLD_V1 extends BaseProtocol_V1 {

	private static final long serialVersionUID = 8463278337009956477L;
		
	/**
	 * The size of routeIds sets the record count, so stopIds and stopSequences need at least as
	 * many elements; otherwise get throws IndexOutOfBoundsException.
	 */
	List<Integer> routeIds;
	
	List<Integer> stopIds;
	
	List<Integer> stopSequences;

	public GNSLD_V1(String cityCode, String header, String signature, List<Integer> routeIds, List<Integer> stopIds, List<Integer> stopSequences) {
		super();
		super.setCommand(Protocols.GNSLD.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		this.routeIds = routeIds;
		this.stopIds = stopIds;
		this.stopSequences = stopSequences;
	}

	/**
	 * 每条记录为 路线ID,站点ID,站点序列，记录之间以:隔开
	 */
	@Override
	public void protocolToString(StringBuffer strBuffer) {
		super.protocolToString0(strBuffer);
		// Example: routeIds [1,2], stopIds [10,20] and stopSequences [3,4] append 1,10,3:2,20,4
		// with no colon after the last record. Empty lists append nothing after the base part.
		int size = routeIds.size();
		for(int i=0; i<size; i++) {
			if(i == size -1) {
				strBuffer.append(routeIds.get(i)).append(",");
				strBuffer.append(stopIds.get(i)).append(",");
				strBuffer.append(stopSequences.get(i));
			} else {
				strBuffer.append(routeIds.get(i)).append(",");
				strBuffer.append(stopIds.get(i)).append(",");
				strBuffer.append(stopSequences.get(i)).append(":");
			}
		}
	}
	
	@Override
	public String toString() {
		
		// Lists only the records, without the base part.
		StringBuffer sb = new StringBuffer();
		int size = routeIds.size();
		for(int i=0; i<size; i++) {
			if(i == size -1) {
				sb.append(routeIds.get(i)).append(",");
				sb.append(stopIds.get(i)).append(",");
				sb.append(stopSequences.get(i)).append(",");
			} else {
				sb.append(routeIds.get(i)).append(",");
				sb.append(stopIds.get(i)).append(",");
				sb.append(stopSequences.get(i)).append(":");
			}
		}
		return sb.toString();
	}

	public List<Integer> getRouteIds() {
		return routeIds;
	}

	public void setRouteIds(List<Integer> routeIds) {
		this.routeIds = routeIds;
	}

	public List<Integer> getStopIds() {
		return stopIds;
	}

	public void setStopIds(List<Integer> stopIds) {
		this.stopIds = stopIds;
	}

	public List<Integer> getStopSequences() {
		return stopSequences;
	}

	public void setStopSequences(List<Integer> stopSequences) {
		this.stopSequences = stopSequences;
	}
	

}
