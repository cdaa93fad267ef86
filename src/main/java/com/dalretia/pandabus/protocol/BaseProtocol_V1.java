package com.dalretia.pandabus.protocol;

import java.io.Serializable;

/**
 * 协议基类，V1协议。每个请求体以 cityCode;field0;field1;timestamp; 开头
 */
public abstract class BaseProtocol_V1 implements Serializable {

	private static final long serialVersionUID = -1928374655647382910L;

	protected int command; // 协议号
	protected String cityCode; // 城市代码
	protected String field0; // 头信息
	protected String field1; // 签名
	protected long timestamp; // 时间戳

	public BaseProtocol_V1() {
		this.timestamp = System.currentTimeMillis();
	}

	/**
	 * Writes the header every request body starts with; it ends with ";" so the subclass appends
	 * its first field directly.
	 */
	protected void protocolToString0(StringBuffer strBuffer) {
		strBuffer.append(getCityCode()).append(";")
				 .append(getField0()).append(";")
				 .append(getField1()).append(";")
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

	public String getField0() {
		return field0;
	}

	public void setField0(String field0) {
		this.field0 = field0;
	}

	public String getField1() {
		return field1;
	}

	public void setField1(String field1) {
		this.field1 = field1;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
