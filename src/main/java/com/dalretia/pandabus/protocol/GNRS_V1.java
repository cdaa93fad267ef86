/*
 * Builds the GNRS transfer query by stop. It holds one or two legs, each a route id with a start
 * stop id and an end stop id. The constructor sets the GNRS command and base fields, then all six
 * leg values. protocolToString writes the base part through protocolToString0 and then the legs,
 * joining the values within a leg with colons and the two legs with a semicolon. A second route id
 * of 0 means there is no second leg.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

/**
 * 按站点进行换乘查询
 *
 */
public class GNRS_V1  extends BaseProtocol_V1 {
	
	private static final long serialVersionUID = -9171456682970131191L;
	
	private long firstRouteId;
	private long firstStartStopId;
	private long firstEndStopId;
	private long secondRouteId;
	private long secondStartStopId;
	private long secondEndStopId;

	/**
	 * Leaves all six ids at 0, so a second leg is written only once setSecondRouteId gets a
	 * non-zero value.
	 */
	public GNRS_V1(){
		super();
	}
	
	public GNRS_V1(String cityCode, String header, String signature, 
			long firstRouteId, long firstStartStopId, long firstEndStopId,
			long secondRouteId, long secondStartStopId, long secondEndStopId) {
		super();
		super.setCommand(Protocols.GNRS.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		this.setFirstRouteId(firstRouteId);
		this.setFirstStartStopId(firstStartStopId);
		this.setFirstEndStopId(firstEndStopId);
		this.setSecondRouteId(secondRouteId);
		this.setSecondStartStopId(secondStartStopId);
		this.setSecondEndStopId(secondEndStopId);
	}

	@Override
	public void protocolToString(StringBuffer strBuffer) {
		protocolToString0(strBuffer);
		// With first leg 3, 10, 15 and second leg 8, 15, 22 this appends 3:10:15;8:15:22. With
		// secondRouteId 0 only 3:10:15 is appended, and the second stop ids are ignored even if
		// they are set.
		strBuffer.append(getFirstRouteId()).append(":")
				 .append(getFirstStartStopId()).append(":")
				 .append(getFirstEndStopId());
		
		// 如果存在第二条换乘路线
		if(this.getSecondRouteId() != 0) {
			strBuffer.append(";");
			strBuffer.append(getSecondRouteId()).append(":")
			 		 .append(getSecondStartStopId()).append(":")
			 		 .append(getSecondEndStopId());
		}
	}

	public long getFirstRouteId() {
		return firstRouteId;
	}

	public void setFirstRouteId(long firstRouteId) {
		this.firstRouteId = firstRouteId;
	}

	public long getFirstStartStopId() {
		return firstStartStopId;
	}

	public void setFirstStartStopId(long firstStartStopId) {
		this.firstStartStopId = firstStartStopId;
	}

	public long getFirstEndStopId() {
		return firstEndStopId;
	}

	public void setFirstEndStopId(long firstEndStopId) {
		this.firstEndStopId = firstEndStopId;
	}

	public long getSecondRouteId() {
		return secondRouteId;
	}

	public void setSecondRouteId(long secondRouteId) {
		this.secondRouteId = secondRouteId;
	}

	public long getSecondStartStopId() {
		return secondStartStopId;
	}

	public void setSecondStartStopId(long secondStartStopId) {
		this.secondStartStopId = secondStartStopId;
	}

	public long getSecondEndStopId() {
		return secondEndStopId;
	}

	public void setSecondEndStopId(long secondEndStopId) {
		this.secondEndStopId = secondEndStopId;
	}

	@Override
	public String toString() {
		return null;
	}
	
}
