/*
 * createProtocolWithString stores nothing from the reply, whatever its content.
 */
package com.dalretia.pandabus.protocol.client;

public class RGSC_V1 extends BaseRProtocol_V1 {

	private static final long serialVersionUID = -7477610767059198872L;

	@Override
	public void createProtocolWithString(String aStr) {
		if (aStr != null && "".equals(aStr)) {

		}
	}

}
