/*
 * Keeps the whole reply string, unchanged, as the result.
 */
package com.dalretia.pandabus.protocol.client;

public class RCPW_V1 extends BaseRProtocol_V1 {

	private static final long serialVersionUID = 5413373332249750651L;
	private String result;

	@Override
	public void createProtocolWithString(String aStr) {
		// A null or empty reply leaves result as it was, which is null on a new object.
		if (!(aStr == null || "".equals(aStr))) {
			result = aStr;
		}
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
