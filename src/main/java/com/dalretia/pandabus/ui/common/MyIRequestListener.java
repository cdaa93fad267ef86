/*
 * Adapts the Tencent SDK request callback, which reports each failure kind separately, to a
 * two-method RequestListener. A completed request passes its JSON response to onSuccess. Every
 * exception callback calls onFailure with the request state's string and drops the exception
 * itself.
 */
package com.dalretia.pandabus.ui.common;

import android.app.Activity;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyIRequestListener implements IRequestListener {

	private Logger LOG = LoggerFactory.getLogger(MyIRequestListener.class);

	private Activity activity;
	private String scope = "all";
	private boolean needReAuth;
	private RequestListener reqListener;

	public MyIRequestListener(Activity activity, String scope, boolean needReAuth, RequestListener reqListener) {
		this.activity = activity;
		this.scope = scope;
		this.needReAuth = needReAuth;
		this.reqListener = reqListener;
	}

	@Override
	public void onComplete(JSONObject response, Object state) {
		// The response is passed on unchanged; reqListener must not be null.
		reqListener.onSuccess(response);
	}

	@Override
	public void onConnectTimeoutException(ConnectTimeoutException exception, Object state) {
		// The failure text is state.toString(), not the exception message, so a null state throws
		// NullPointerException here; the same holds for each failure callback below.
		reqListener.onFailure(state.toString());
	}

	@Override
	public void onHttpStatusException(HttpStatusException exception, Object state) {
		reqListener.onFailure(state.toString());
	}

	@Override
	public void onIOException(IOException exception, Object state) {
		reqListener.onFailure(state.toString());
	}

	@Override
	public void onJSONException(JSONException exception, Object state) {
		reqListener.onFailure(state.toString());
	}

	@Override
	public void onMalformedURLException(MalformedURLException exception, Object state) {
		reqListener.onFailure(state.toString());
	}

	@Override
	public void onNetworkUnavailableException(NetworkUnavailableException exception, Object state) {
		reqListener.onFailure(state.toString());
	}

	@Override
	public void onSocketTimeoutException(SocketTimeoutException exception, Object state) {
		reqListener.onFailure(state.toString());
	}

	@Override
	public void onUnknowException(Exception exception, Object state) {
		reqListener.onFailure(state.toString());
	}
	
	/**
	 * Callers implement this instead of the SDK interface; onFailure receives the request state as
	 * text.
	 */
	public interface RequestListener{
		public void onSuccess(JSONObject response);
		public void onFailure(String string);
	}
}
