/*
 * Builds a V1 request that carries a user's old and new password together with an access token.
 * The full constructor fills the shared header fields and the CPW command; protocolToString then
 * writes userId, oldPassword, newPassword and accessToken after the header. The no-argument
 * constructor leaves the command at 0 and every field null, so the setters must fill them before
 * the body is written.
 */
package com.dalretia.pandabus.protocol;

import com.dalretia.pandabus.protocol.enums.Protocols;

/**
 * 修改密码，V1协议
 */
public class CPW_V1 extends BaseProtocol_V1 {

	private static final long serialVersionUID = 8490539026135319669L;
	private String userId; // 用户id
	private String oldPassword; // 旧密码
	private String newPassword; // 新密码
	private String accessToken; // 令牌

	public CPW_V1() {
		super();
	}

	/**
	 * Command code 20.
	 */
	public CPW_V1(String cityCode, String header, String signature, String userId, String oldPassword, String newPassword, String accessToken) {
		super();
		super.setCommand(Protocols.CPW.value());
		super.setCityCode(cityCode);
		super.setHeader(header);
		super.setSignature(signature);
		this.setUserId(userId);
		this.setOldPassword(oldPassword);
		this.setNewPassword(newPassword);
		this.setAccessToken(accessToken);
	}

	@Override
	public void protocolToString(StringBuffer strBuffer) {
		protocolToString0(strBuffer);
		// The part after the header is "userId;old;new;token" with no trailing ";", so a whole
		// body reads "city;header;sig;time;u;o;n;t".
		strBuffer.append(getUserId()).append(";")
				 .append(getOldPassword()).append(";")
				 .append(getNewPassword()).append(";")
				 .append(getAccessToken());
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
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
		// Leaves out both passwords, the header and the signature, so this text differs from the
		// body sent.
		sb.append("protocol:").append(this.command).append(";");
		sb.append("cityCode:").append(this.cityCode).append(";");
		sb.append("timestamp:").append(this.timestamp).append(";");
		sb.append("userId:").append(this.userId).append(";");
		sb.append("accessToken:").append(this.accessToken).append(";");
		return sb.toString();
	}

}
