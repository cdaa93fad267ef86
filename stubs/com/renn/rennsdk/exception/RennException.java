// Stand-in for the Renren SDK's request error: thrown when a request is made without a signed-in user.
package com.renn.rennsdk.exception;

public class RennException extends Exception {

	public RennException(String message) {
		super(message);
	}
}
