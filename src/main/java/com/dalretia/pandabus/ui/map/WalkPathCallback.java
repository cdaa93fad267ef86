package com.dalretia.pandabus.ui.map;

import com.amap.api.services.route.WalkRouteResult;

/**
 * Reports a walk route request's outcome: the result with an int argument, or an error message.
 */
public interface WalkPathCallback {

	public void onRequestSuccess(WalkRouteResult walkRouteResult, int argu);

	public void onRequestError(String errorMessage);

}
