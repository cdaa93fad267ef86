/*
 * Builds the GSC query by phone number. The constructor sets the GSC command, the base fields and
 * the number, and protocolToString appends the number as given after the base part from
 * protocolToString0.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

/**
 * 按电话号码查询，V1协议
 *
 */
public class GSC_V1  extends BaseProtocol_V1{
	
	private static final long serialVersionUID = -7331352576703205165L;
	
	private String tel; //电话

	public GSC_V1() {
		super();
	}
	
	public GSC_V1(String cityCode, String header, String signature, String tel) {
		super();
		super.setCommand(Protocols.GSC.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		this.setTel(tel);
	}

	@Override
	public void protocolToString(StringBuffer strBuffer) {
		protocolToString0(strBuffer);
		// A null number appends the text null.
		strBuffer.append(getTel());
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	@Override
	public String toString() {
		return null;
	}
	

}
