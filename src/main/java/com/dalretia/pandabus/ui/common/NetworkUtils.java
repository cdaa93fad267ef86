/*
 * isNetworkActive asks ConnectivityManager for the active network. showNetworkErrorDialog builds
 * the dialog with context but uses act to open the settings and to check whether it is finishing,
 * so the two may be different objects.
 */
package com.dalretia.pandabus.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalretia.pandabus.ui.R;

/**
 * Network state and the prompt shown when there is no network.
 */
public class NetworkUtils {

	/**
	 * True when there is an active network and it is connected.
	 */
	public static boolean isNetworkActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, which gives false; a
		// network that is still connecting also gives false.
		return info != null && info.isConnected();
	}

	/**
	 * Shows the no-network prompt and returns it already showing. The positive button opens the
	 * wireless settings (the general settings if those cannot be opened); the negative button
	 * ends the process, like the GPS prompt of CheckGpsSetting.
	 */
	public static AlertDialog showNetworkErrorDialog(Context context, final Activity act) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.warn))
				.setMessage(context.getString(R.string.network_warn))
				.setPositiveButton(context.getString(R.string.setting), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						// The dialog is dismissed only while act is not finishing.
						if (!act.isFinishing())
							dialogInterface.dismiss();
						// A missing wireless settings screen surfaces as
						// ActivityNotFoundException, which is caught as Exception. The fallback
						// start is not guarded, so its failure propagates.
						try {
							act.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
						} catch (Exception e) {
							act.startActivity(new Intent("android.settings.SETTINGS"));
						}
					}
				})
				.setNegativeButton(context.getString(R.string.exit), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						if (!act.isFinishing())
							dialogInterface.dismiss();
						// System.exit ends the whole process, services included, without calling
						// their onDestroy.
						System.exit(0);
					}
				}).create();
		// The dialog is shown before it is returned, so the caller can dismiss it later, for
		// example once the network is back.
		dialog.show();
		return dialog;
	}
}
