/*
 * Holds the fields every V1 request shares and writes them as the start of a request body. Each
 * subclass sets its command in its own constructor, then appends its fields in protocolToString
 * after calling protocolToString0. The class is Serializable, so serialVersionUID must stay fixed
 * for serialized objects to read back.
 */
package com.dalretia.pandabus.protocol;

import java.io.Serializable;

/**
 * 协议基类，V1协议。每个请求体以 cityCode;header;signature;timestamp; 开头
 */
public abstract class BaseProtocol_V1 implements Serializable {

	private static final long serialVersionUID = -1928374655647382910L;

	protected int command; // 协议号
	protected String cityCode; // 城市代码
	protected String header; // 头信息
	protected String signature; // 签名
	protected long timestamp; // 时间戳

	public BaseProtocol_V1() {
		// Milliseconds since the epoch, taken when the object is built, not when it is written;
		// setTimestamp overrides it.
		this.timestamp = System.currentTimeMillis();
	}

	/**
	 * Writes the header every request body starts with; it ends with ";" so the subclass appends
	 * its first field directly.
	 */
	protected void protocolToString0(StringBuffer strBuffer) {
		// A null field is written as the text "null", since StringBuffer.append of a null String
		// appends those four letters.
		strBuffer.append(getCityCode()).append(";")
				 .append(getHeader()).append(";")
				 .append(getSignature()).append(";")
				 .append(getTimestamp()).append(";");
	}

	public abstract void protocolToString(StringBuffer strBuffer);

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
