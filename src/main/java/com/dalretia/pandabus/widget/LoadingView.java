/*
 * Keeps at most one loading dialog on screen for the whole app. Each public call posts a Runnable
 * to a main-looper Handler, and only those Runnables touch the static dialog and message fields,
 * so those fields are read and written on the main thread alone. showLoading first dismisses any
 * dialog already showing, so a second call replaces the first instead of stacking on it.
 * refreshLoadingMessage only changes text while a dialog is up.
 */
package com.dalretia.pandabus.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.Session;

/**
 * The app's one loading dialog, held statically. Every call may come from any thread: the work is
 * posted to the main looper, so the calls take effect in the order they were made.
 */
public class LoadingView {

	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Both fields are null whenever no dialog is showing; dismiss always resets them together.
	 */
	private static Dialog dialog;
	private static TextView message;

	/**
	 * showMessage true shows msg under the spinning image (the start-up "locating" screen, whose
	 * text refreshLoadingMessage changes); false shows the image alone and ignores msg.
	 */
	public static void showLoading(final boolean showMessage, final Context context, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dismiss();
				// A finishing activity can no longer host a new window. Any earlier dialog has
				// still been dismissed before this return.
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					return;
				}
				// loading_layout holds the image; the message line is added below it here.
				LinearLayout content = new LinearLayout(context);
				content.setOrientation(LinearLayout.VERTICAL);
				content.setGravity(Gravity.CENTER);
				View loading = LayoutInflater.from(context).inflate(R.layout.loading_layout, content, false);
				content.addView(loading);
				loading.findViewById(R.id.loading_gif).startAnimation(
						AnimationUtils.loadAnimation(context, R.anim.rotating));
				message = new TextView(context);
				message.setTypeface(Session.face);
				message.setTextColor(Color.WHITE);
				message.setGravity(Gravity.CENTER);
				message.setText(msg);
				message.setVisibility(showMessage ? View.VISIBLE : View.GONE);
				content.addView(message);

				// The dialog is built on the given context, so it belongs to that activity's
				// window.
				dialog = new Dialog(context, R.style.loading_dialog);
				dialog.setContentView(content);
				// Only outside touches are blocked; the dialog stays cancelable otherwise.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
	}

	/**
	 * Does nothing when no dialog is showing.
	 */
	public static void hideLoading() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}

	public static void refreshLoadingMessage(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Needed because the post may run after a hide or before any show; in that case
				// the new text is dropped.
				if (dialog != null && message != null) {
					message.setText(msg);
					// Forces the text visible even when the dialog was opened with showMessage
					// false.
					message.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private static void dismiss() {
		if (dialog != null) {
			// The owning activity may be gone already, and its window with it.
			try {
				// An IllegalArgumentException thrown here is swallowed on purpose.
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
			}
		}
		// Cleared even when dismiss threw, so the next show starts with no dialog.
		dialog = null;
		message = null;
	}
}
