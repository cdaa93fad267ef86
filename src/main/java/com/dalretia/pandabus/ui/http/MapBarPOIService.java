/*
 * Sends a MapBar keyword POI search and hands the parsed results to a caller's listener.
 * sendMapBarPOIRequest builds the query URL from the parameter object and starts a GET on a shared
 * HttpConnection with this object as callback. When the reply arrives, onRequestSuccess parses the
 * XML with the inherited parseXMLFromMapBar and forwards the list. One instance is shared through
 * getInstance, and the listener field is overwritten on each request, so a reply goes to whichever
 * listener registered last.
 */
package com.dalretia.pandabus.ui.http;

import android.content.Context;
import android.util.Log;

import com.dalretia.pandabus.ui.vo.MapBarPOIParameter;
import com.dalretia.pandabus.ui.vo.MapBarPOIResult;

import java.util.List;

public class MapBarPOIService extends MapBarService implements CallbackListener {

	private static final String HTTP_HEADER = "http://";
	private static final String MAPBAR_SEARCH_ADDR = "mapx.mapbar.com/dynamic/search/";
	private static final String SEARCH_BY_KEYWORD = "getPoiNameByKeyword.jsp?";
	private static MapBarPOIService service;
	private POICallbackListener callBackListener;
	private final static HttpConnection httpConnection = new HttpConnection();

	public static MapBarPOIService getInstance() {
		if (service == null) {
			 service = new MapBarPOIService();
		}

		return service;
	}
	
	private MapBarPOIService(){}

	public void sendMapBarPOIRequest(Context context, MapBarPOIParameter mapBar,
			POICallbackListener listener) {

		// Replaces any earlier listener; overlapping requests all report to this one.
		callBackListener = listener;

		// Parameter values are appended as given, so the caller supplies any URL encoding they
		// need.
		StringBuffer sb = new StringBuffer();
		//http://mapx.mapbar.com/dynamic/search/getPoiNameByKeyword.jsp?city=Beijing&keyword=keyword&searchType=1&customer=your&encode=utf8
		sb.append(HTTP_HEADER).append(MAPBAR_SEARCH_ADDR).append(SEARCH_BY_KEYWORD).append("city=")
				.append(mapBar.getCity()).append("&keyword=").append(mapBar.getKeyword())
				.append("&searchType=").append(mapBar.getSearchType())
				.append("&customer=").append(mapBar.getCustomer()).append("&encode=").append(mapBar.getEncode());
		httpConnection.get(sb.toString(), this);
		Log.d("Pandabus", sb.toString());
	}

	public void cancelAddressRequest() {
		httpConnection.cancelRequest();
	}

	@Override
	public void onRequestSuccess(String result) {
		// A reply that fails to parse yields an empty list, which is still reported as success.
		List<MapBarPOIResult> mapBarResult = parseXMLFromMapBar(result);

		callBackListener.onRequestSuccess(mapBarResult);
	}

	@Override
	public void onRequestError(String result) {
		// The error text from the connection is dropped; the listener always receives "error".
		callBackListener.onRequestError("error");

	}

}
