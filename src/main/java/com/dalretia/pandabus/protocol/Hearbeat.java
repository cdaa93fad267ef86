package com.dalretia.pandabus.protocol;

/**
 * 心跳包发送信息
 *
 */
public class Hearbeat  extends BaseProtocol_V1{
	
	private static final long serialVersionUID = -7500201116839183042L;

	public Hearbeat() {
		super();
		setCommand(0);
	}

	@Override
	public void protocolToString(StringBuffer strBuffer) {}

	@Override
	public String toString() {
		return "Heartbeat";
	}
	
	

}
