/*
 * Abstract base for V1 server replies: a subclass parses its reply body in
 * createProtocolWithString, and callers read the protocol number through getCommand.
 */
package com.dalretia.pandabus.protocol.client;

import java.io.Serializable;

/**
 * 服务器返回协议基类，V1协议
 */
public abstract class BaseRProtocol_V1 implements Serializable {

	private static final long serialVersionUID = 4419187204336127513L;

	protected int command; // 协议号

	/**
	 * Parses the reply payload, the body after its two header fields.
	 */
	public abstract void createProtocolWithString(String aStr);

	public int getCommand() {
		return command;
	}

}
