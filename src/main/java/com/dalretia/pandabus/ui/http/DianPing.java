/*
 * Holds only a nested enum naming the two reply formats, JSON or XML, that a request can ask for.
 */
package com.dalretia.pandabus.ui.http;

/**
 * The DianPing open API; only its reply formats are used, by DianPingQuery.
 */
public class DianPing {

	/**
	 * The format a DianPing reply is asked in.
	 */
	public static enum TransferFormat {
		JSON, XML
	}
}
