/*
 * Heartbeat message that sets only the HEARTBEAT command and carries no fields of its own.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

/**
 * 心跳包发送信息
 *
 */
public class Hearbeat  extends BaseProtocol_V1{
	
	private static final long serialVersionUID = -7500201116839183042L;

	public Hearbeat() {
		super();
		setCommand(Protocols.HEARTBEAT.value());
	}

	/**
	 * Appends nothing and does not call protocolToString0, so no base part is written either.
	 */
	@Override
	public void protocolToString(StringBuffer strBuffer) {}

	@Override
	public String toString() {
		return "Heartbeat";
	}
	
	

}
