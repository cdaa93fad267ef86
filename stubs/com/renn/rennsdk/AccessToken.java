// Stand-in for the Renren SDK's access token: the token string and its lifetime in seconds.
package com.renn.rennsdk;

public class AccessToken {

	public String accessToken;
	public long expiresIn;

	AccessToken(String accessToken, long expiresIn) {
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
	}
}
