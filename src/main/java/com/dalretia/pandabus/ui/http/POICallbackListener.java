/*
 * Receives the outcome of a POI search: a result list, or an error message.
 */
package com.dalretia.pandabus.ui.http;

import java.util.List;

public interface POICallbackListener {
	public void onRequestSuccess(List<? extends Object> result);
	
	public void onRequestError(String result);
}
