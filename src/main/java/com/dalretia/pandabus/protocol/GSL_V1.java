/*
 * Builds the GSL stop search. The constructor sets the GSL command, city code, header, signature
 * and keyword, and protocolToString appends the keyword unchanged after the base part from
 * protocolToString0.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

/**
 * 获取站点列表，V1协议
 *
 */
public class GSL_V1  extends BaseProtocol_V1 {

	private static final long serialVersionUID = -8394292669923411100L;
	private String key; // 站点搜索的关键词
	
	

	/**
	 * The key stays null until setKey is called, and a null key is appended as the text null.
	 */
	public GSL_V1() {
		super();
	}
	
	public GSL_V1(String cityCode, String header, String signature, String key) {
		super();
		super.setCommand(Protocols.GSL.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		this.setKey(key);
	}

	@Override
	public void protocolToString(StringBuffer strBuffer) {
		protocolToString0(strBuffer);
		strBuffer.append(getKey());
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return null;
	}
	
}
