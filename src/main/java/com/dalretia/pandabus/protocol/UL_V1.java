/*
 * Builds a V1 request carrying a phone number and password. The full constructor sets the UL
 * command and the header fields. protocolToString appends tel and then password after the header.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

/**
 * 用户登录，V1协议
 */
public class UL_V1 extends BaseProtocol_V1 {

	private static final long serialVersionUID = 7674918311415852851L;
	private String tel; // 手机号
	private String password; // 密码

	public UL_V1() {
		super();
	}

	/**
	 * Command code 17.
	 */
	public UL_V1(String cityCode, String header, String signature, String tel, String password) {
		super();
		super.setCommand(Protocols.UL.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		this.setTel(tel);
		this.setPassword(password);
	}

	@Override
	public void protocolToString(StringBuffer strBuffer) {
		protocolToString0(strBuffer);
		// The body ends "tel;password" with no trailing ";".
		strBuffer.append(getTel()).append(";")
				 .append(getPassword());
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String toString() {
		// Leaves out the password, the header and the signature, so this text differs from the
		// body sent.
		StringBuffer sb = new StringBuffer();
		sb.append("protocol:").append(this.command).append(";");
		sb.append("cityCode:").append(this.cityCode).append(";");
		sb.append("timestamp:").append(this.timestamp).append(";");
		sb.append("tel:").append(this.tel).append(";");
		return sb.toString();
	}

}
