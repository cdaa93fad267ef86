package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/*
 * Stand-in for the AMap maps SDK's map view: an empty FrameLayout that layouts can inflate and
 * that owns one AMap. Nothing is drawn; the lifecycle calls do nothing.
 */
public class MapView extends FrameLayout {

	private AMap map;

	public MapView(Context context) { super(context); }
	public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

	public synchronized AMap getMap() {
		if (map == null)
			map = new AMap(this);
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {}
	public void onResume() {}
	public void onPause() {}
	public void onDestroy() {}
	public void onSaveInstanceState(Bundle outState) {}
}
