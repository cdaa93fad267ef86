/*
 * Broadcast receiver whose onReceive only logs a warning that the socket disconnected; it also
 * holds a helper that opens the error page with a message and an error type.
 */
package com.dalretia.pandabus.ui.broadcaseReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalretia.pandabus.ui.ErrorActivity;
import com.dalretia.pandabus.ui.enums.AppErrorEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketDisconnectReceiver extends BroadcastReceiver {

	Logger LOG = LoggerFactory.getLogger(SocketDisconnectReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		LOG.warn("Socket disconnect!!");
	}

	void showErrorPage(Context context, String msg, AppErrorEnum type) {
		Intent intent = new Intent(context, ErrorActivity.class);
		// NEW_TASK is required here because the context given to a receiver is not an activity,
		// and starting an activity from such a context needs this flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("msg", msg);
		intent.putExtra("type", type.value());
		context.startActivity(intent);
	}
}
