/*
 * Inflates the popup layout once at construction and keeps it together with an alarm icon resource
 * id, which is 0 when the single-argument constructor is used.
 */
package com.dalretia.pandabus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalretia.pandabus.ui.R;

public class AlarmStopInfoWindowAdapter {
	private final View mWindow;
	private final int alarmIconId;

	public AlarmStopInfoWindowAdapter(Context context) {
		mWindow = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popup, null);
		this.alarmIconId = 0;
	}

	public AlarmStopInfoWindowAdapter(Context context,int alarmIconId) {
		mWindow = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popup, null);
		this.alarmIconId = alarmIconId;
	}
}
