/*
 * Builds a V1 sign-in request for a user who comes from another account provider; userId carries
 * that provider's id. The full constructor sets the OUR command and the header fields.
 * protocolToString writes the id, name, email and portrait URL after the header. No password or
 * token is part of the body.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

/**
 * 第三方用户登录，V1协议
 */
public class OUR_V1 extends BaseProtocol_V1 {

	private static final long serialVersionUID = 3741603982383516983L;
	private String userId; // 第三方用户id
	private String userName; // 用户名
	private String email; // 邮箱
	private String portraitUrl; // 头像地址

	public OUR_V1() {
		super();
	}

	/**
	 * Command code 15.
	 */
	public OUR_V1(String cityCode, String header, String signature, String userId, String userName, String email, String portraitUrl) {
		super();
		super.setCommand(Protocols.OUR.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		this.setUserId(userId);
		this.setUserName(userName);
		this.setEmail(email);
		this.setPortraitUrl(portraitUrl);
	}

	@Override
	public void protocolToString(StringBuffer strBuffer) {
		protocolToString0(strBuffer);
		// Four fields follow the header in this order; a missing email or portrait is written as
		// "null", not as an empty field.
		strBuffer.append(getUserId()).append(";")
				 .append(getUserName()).append(";")
				 .append(getEmail()).append(";")
				 .append(getPortraitUrl());
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	@Override
	public String toString() {
		// Unlike the body, this text skips the header and signature and ends each field with ";".
		StringBuffer sb = new StringBuffer();
		sb.append("protocol:").append(this.command).append(";");
		sb.append("cityCode:").append(this.cityCode).append(";");
		sb.append("timestamp:").append(this.timestamp).append(";");
		sb.append("userId:").append(this.userId).append(";");
		sb.append("userName:").append(this.userName).append(";");
		sb.append("email:").append(this.email).append(";");
		sb.append("portraitUrl:").append(this.portraitUrl).append(";");
		return sb.toString();
	}

}
