/*
 * Builds a V1 request that carries a new user name for userId, together with an access token. The
 * full constructor sets the CUN command and the shared header fields, and protocolToString appends
 * the three fields after the header. With the no-argument constructor the command stays 0 and the
 * fields stay null until the setters run.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

/**
 * 修改用户名，V1协议
 */
public class CUN_V1 extends BaseProtocol_V1 {

	private static final long serialVersionUID = 968196408185819179L;
	private String userId; // 用户id
	private String userName; // 新用户名
	private String accessToken; // 令牌

	public CUN_V1() {
		super();
	}

	/**
	 * Command code 18.
	 */
	public CUN_V1(String cityCode, String header, String signature, String userId, String userName, String accessToken) {
		super();
		super.setCommand(Protocols.CUN.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		this.setUserId(userId);
		this.setUserName(userName);
		this.setAccessToken(accessToken);
	}

	@Override
	public void protocolToString(StringBuffer strBuffer) {
		protocolToString0(strBuffer);
		// Three fields follow the header, the last without ";", for example
		// "city;header;sig;time;u;name;t".
		strBuffer.append(getUserId()).append(";")
				 .append(getUserName()).append(";")
				 .append(getAccessToken());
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

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Unlike the body, this text omits the header and signature and ends every field with ";".
		sb.append("protocol:").append(this.command).append(";");
		sb.append("cityCode:").append(this.cityCode).append(";");
		sb.append("timestamp:").append(this.timestamp).append(";");
		sb.append("userId:").append(this.userId).append(";");
		sb.append("userName:").append(this.userName).append(";");
		sb.append("accessToken:").append(this.accessToken).append(";");
		return sb.toString();
	}

}
