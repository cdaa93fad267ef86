/*
 * Runs each GET on a fresh thread and hands either the body or an error string to the listener on
 * that thread. The outer object remembers only the newest Request, so cancelRequest can flag just
 * that one. A request replaced by a later get keeps running and still reports.
 */
package com.dalretia.pandabus.ui.http;

import com.dalretia.pandabus.ui.common.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET requests, each on its own thread; the listener is called on that thread.
 * cancelRequest aborts the latest request, which then reports nothing.
 */
public class HttpConnection {

	private Request current;

	public synchronized void get(String url, CallbackListener listener) {
		current = new Request(url, listener);
		new Thread(current).start();
	}

	public synchronized void cancelRequest() {
		if (current != null) {
			current.cancel();
			current = null;
		}
	}

	private static class Request implements Runnable {
		private final String url;
		private final CallbackListener listener;
		/**
		 * Both fields are volatile because cancel runs on the caller's thread while run reads them
		 * on the request thread.
		 */
		private volatile boolean cancelled = false;
		private volatile HttpURLConnection connection;

		Request(String url, CallbackListener listener) {
			this.url = url;
			this.listener = listener;
		}

		void cancel() {
			cancelled = true;
			// Disconnecting can end a blocked read early. Any error that follows is never
			// reported, because run checks cancelled before calling the listener.
			if (connection != null) {
				connection.disconnect();
			}
		}

		@Override
		public void run() {
			String body = null;
			String error = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				int status = connection.getResponseCode();
				if (status == HttpURLConnection.HTTP_OK) {
					body = Utils.convertStreamToString(connection.getInputStream());
				} else {
					// Every status other than 200 counts as an error and leaves body null; for
					// example, 404 gives "the status code is 404".
					error = "the status code is " + status;
				}
			} catch (IOException e) {
				error = e.getMessage();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			// This is checked after the connection is closed, so a cancelled request reports
			// neither success nor error.
			if (cancelled) {
				return;
			}
			// A null body means a non-200 status or an exception; error then holds the message,
			// which an exception's getMessage may leave null.
			if (body != null) {
				listener.onRequestSuccess(body);
			} else {
				listener.onRequestError(error);
			}
		}
	}
}
