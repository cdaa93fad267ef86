// Stand-in for the Tencent QQ SDK's sign-in error.
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
