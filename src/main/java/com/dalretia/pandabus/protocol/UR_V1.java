/*
 * Builds a V1 request for a new account with its name, password, phone, email, portrait address
 * and validation code. The full constructor sets the UR command and the header fields.
 * protocolToString writes those six fields after the header, in that fixed order. Every field is a
 * plain String, so an empty or null value still takes its place between the separators.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

/**
 * 用户注册，V1协议
 */
public class UR_V1 extends BaseProtocol_V1 {

	private static final long serialVersionUID = 545363681616962640L;
	/**
	 * The field order here matches the body order, not the toString order.
	 */
	private String userName; // 用户名
	private String password; // 密码
	private String tel; // 手机号
	private String email; // 邮箱
	private String imageAddress; // 头像地址
	private String validateCode; // 验证码

	public UR_V1() {
		super();
	}

	/**
	 * Command code 16.
	 */
	public UR_V1(String cityCode, String header, String signature, String userName, String password, String tel, String email, String imageAddress, String validateCode) {
		super();
		super.setCommand(Protocols.UR.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		this.setUserName(userName);
		this.setPassword(password);
		this.setTel(tel);
		this.setEmail(email);
		this.setImageAddress(imageAddress);
		this.setValidateCode(validateCode);
	}

	@Override
	public void protocolToString(StringBuffer strBuffer) {
		protocolToString0(strBuffer);
		// Six fields follow the header, the last without ";":
		// "name;password;tel;email;image;code". A ";" inside any value would shift every later
		// field, since nothing is escaped.
		strBuffer.append(getUserName()).append(";")
				 .append(getPassword()).append(";")
				 .append(getTel()).append(";")
				 .append(getEmail()).append(";")
				 .append(getImageAddress()).append(";")
				 .append(getValidateCode());
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getImageAddress() {
		return imageAddress;
	}

	public void setImageAddress(String imageAddress) {
		this.imageAddress = imageAddress;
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
		// Lists every field but password, and skips the header and signature.
		sb.append("protocol:").append(this.command).append(";");
		sb.append("cityCode:").append(this.cityCode).append(";");
		sb.append("timestamp:").append(this.timestamp).append(";");
		sb.append("userName:").append(this.userName).append(";");
		sb.append("tel:").append(this.tel).append(";");
		sb.append("email:").append(this.email).append(";");
		sb.append("imageAddress:").append(this.imageAddress).append(";");
		sb.append("validateCode:").append(this.validateCode).append(";");
		return sb.toString();
	}

}
