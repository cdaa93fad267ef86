/*
 * Implemented by callers of HttpConnection to receive either the reply body or the error text of a
 * request.
 */
package com.dalretia.pandabus.ui.http;

/**
 * Result of an HttpConnection request: the reply body on HTTP 200, otherwise an error message.
 */
public interface CallbackListener {
	public void onRequestSuccess(String result);

	public void onRequestError(String error);
}
