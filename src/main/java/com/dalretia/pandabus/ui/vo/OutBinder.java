/*
 * Bean for one bound third-party account: the account type from AccessTokenKeeper, the user's id
 * and display name on that account, its access token, and the token's expiry as a long. It is
 * either built empty and filled through setters, or built whole through the five-argument
 * constructor.
 */
package com.dalretia.pandabus.ui.vo;

import com.dalretia.pandabus.ui.common.AccessTokenKeeper;

import java.io.Serializable;

/**
 * A third-party account (QQ, Sina Weibo, Renren) bound to the app. expirationDate is what the
 * account's sign-in gave, kept as a long.
 */
public class OutBinder implements Serializable {
	private static final long serialVersionUID = 1L;
	private AccessTokenKeeper.ACCOUNT_TYPE type;
	private String userId;
	private String userName;
	/**
	 * Stored exactly as given, with no unit conversion here; it defaults to 0 when the empty
	 * constructor is used.
	 */
	private long expirationDate;
	/**
	 * Not transient, so the token travels with the object whenever it is serialized.
	 */
	private String accessToken;

	public OutBinder() {
	}

	public OutBinder(AccessTokenKeeper.ACCOUNT_TYPE type, String userId, String userName,
			long expirationDate, String accessToken) {
		this.type = type;
		this.userId = userId;
		this.userName = userName;
		this.expirationDate = expirationDate;
		this.accessToken = accessToken;
	}
	public AccessTokenKeeper.ACCOUNT_TYPE getType() {
		return type;
	}
	public void setType(AccessTokenKeeper.ACCOUNT_TYPE type) {
		this.type = type;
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
	public long getExpirationDate() {
		return expirationDate;
	}
	public void setExpirationDate(long expirationDate) {
		this.expirationDate = expirationDate;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
