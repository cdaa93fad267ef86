/*
 * Holds a user's account data and the reply's result code. It is parsed from a reply by the String
 * constructor, or built from explicit values by the seven-argument constructor, which leaves
 * result null. The setters let callers change any field afterwards.
 */
package com.dalretia.pandabus.protocol.vo;

import com.dalretia.pandabus.protocol.utils.Utils;

import java.io.Serializable;

/**
 * A logged-in user, from a UL, UR or OUR reply.
 */
public class PersonInfo implements Serializable {

	private static final long serialVersionUID = -4527830291835529012L;
	private String userId;
	private String userName;
	private String tel;
	private String portraitUrl;
	private String accessToken;
	private long expirationDate;
	private String email;
	private String result;

	public PersonInfo() {
	}

	/**
	 * Expects the result alone, or
	 * "result;userId;userName;tel;portraitUrl;reserved;accessToken;expiration;email" as a UL reply.
	 */
	public PersonInfo(String personInfo) {
		// With a single part only result is set, the string fields stay null and expirationDate
		// stays 0. With more parts, index 8 is read, so at least nine parts must remain after
		// String.split drops trailing empty ones, or ArrayIndexOutOfBoundsException is thrown.
		String[] info = personInfo.split(Utils.MESSAGE_PART_DELIMITER);
		this.result = info[0];
		if (info.length > 1) {
			this.userId = info[1];
			this.userName = info[2];
			this.tel = info[3];
			this.portraitUrl = info[4];
			// Index 5, the reserved part, is skipped and not stored.
			this.accessToken = info[6];
			// An empty expiration becomes 0; any other non-numeric value throws
			// NumberFormatException.
			this.expirationDate = Long.parseLong("".equals(info[7]) ? "0" : info[7]);
			this.email = info[8];
		}
	}

	public PersonInfo(String userId, String userName, String tel, String portraitUrl, String accessToken, long expirationDate, String email) {
		this.userId = userId;
		this.userName = userName;
		this.tel = tel;
		this.portraitUrl = portraitUrl;
		this.accessToken = accessToken;
		this.expirationDate = expirationDate;
		this.email = email;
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

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(long expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
