/*
 * Builds a V1 request that sets a new password for a phone number, checked by a validation code.
 * The full constructor sets the GPW command and the header fields. protocolToString writes tel,
 * newPassword and validateCode after the header. No user id or access token is sent, so the phone
 * number and the code are the only identity in the body.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

/**
 * 重置密码，V1协议
 */
public class GPW_V1 extends BaseProtocol_V1 {

	private static final long serialVersionUID = 2080241222855773941L;
	private String tel; // 手机号
	private String newPassword; // 新密码
	private String validateCode; // 验证码

	public GPW_V1() {
		super();
	}

	/**
	 * Command code 21.
	 */
	public GPW_V1(String cityCode, String header, String signature, String tel, String newPassword, String validateCode) {
		super();
		super.setCommand(Protocols.GPW.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		this.setTel(tel);
		this.setNewPassword(newPassword);
		this.setValidateCode(validateCode);
	}

	@Override
	public void protocolToString(StringBuffer strBuffer) {
		protocolToString0(strBuffer);
		// The part after the header is "tel;newPassword;validateCode", the last field without ";".
		strBuffer.append(getTel()).append(";")
				 .append(getNewPassword()).append(";")
				 .append(getValidateCode());
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Leaves out newPassword, the header and the signature, so this text differs from the body
		// sent.
		sb.append("protocol:").append(this.command).append(";");
		sb.append("cityCode:").append(this.cityCode).append(";");
		sb.append("timestamp:").append(this.timestamp).append(";");
		sb.append("tel:").append(this.tel).append(";");
		sb.append("validateCode:").append(this.validateCode).append(";");
		return sb.toString();
	}

}
