/*
 * Fetches a URL with an HTTP GET through Apache's DefaultHttpClient, reads the response body into
 * a string and parses it as a JSON object. getJsonObject drives the flow: it appends an encoded
 * query term to the base URL, calls handleHttpGet, accepts only status 200, then passes the body
 * through convertStreamToString and into a JSONObject. Every failure along the way is logged and
 * turned into a null result, so callers must check for null. No state is kept between calls.
 */
package com.dalretia.pandabus.ui.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service to access google api
 */
public class GoogleService {
	/*
	 * Http get method
	 */
	private static HttpResponse handleHttpGet(String url) {
		// A new client is built for each request.
		HttpClient httpClient = new DefaultHttpClient();
		HttpUriRequest request = new HttpGet(url);
		HttpResponse response = null;
		try {
			// Any exception from execute is printed and swallowed, so the caller sees a null
			// response instead.
			response = httpClient.execute(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/*
	 * Google api transfer string to json object
	 */
	public JSONObject convertStringToJsonObject(String jsonString)
			throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		return json;
	}

	public static JSONObject getJsonObject(String addrKey, String googleUrl) {
		// googleUrl must already carry a query string, because "&q=" is appended to it. addrKey
		// is percent-encoded as UTF-8, a space as %20.
		String url = googleUrl + "&q=" + android.net.Uri.encode(addrKey);
		HttpResponse response = GoogleService.handleHttpGet(url);
		if (response != null) {
			StatusLine state = response.getStatusLine();
			int status = state.getStatusCode();
			// Only 200 is accepted; any other code, including other 2xx codes, logs a warning and
			// falls through to return null.
			if (status == HttpURLConnection.HTTP_OK) {
				HttpEntity entity = response.getEntity();

				try {
					if (entity != null) {
						InputStream is = entity.getContent();
						String jsonString = GoogleService
								.convertStreamToString(is);
						JSONObject json = new JSONObject(jsonString);
						return json;
					} else {
						Log.w("Pandabus", "entity is null");
					}
				} catch (IllegalStateException e) {
					Log.e("Pandabus", "IllegalStateException:" + e.getMessage(), e);
				} catch (IOException e) {
					Log.e("Pandabus", "IOException:" + e.getMessage(), e);
				} catch (JSONException e) {
					Log.e("Pandabus", "JSONException:" + e.getMessage(), e);
				}

			} else {
				Log.w("Pandabus", "the status code is " + status);
			}
		} else {
			Log.e("Pandabus", "response is null");
		}

		// Reached by every failure path: null response, non-200 status, missing entity, or a read
		// or parse exception.
		return null;
	}

	/*
	 * Convert inputstream to string
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Each line gets "\n" appended, so "\r\n" endings become "\n" and any non-empty
				// result ends with a newline; bytes are decoded with the platform default charset.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed even after a read error, in which case the text read so far
				// is returned.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
