/*
 * Builds an exit confirmation dialog anchored to the bottom of the given Activity. One constructor
 * loads the default message and button text from string resources; the other takes the message
 * directly. show creates the Dialog and then configures and displays it on the UI thread. The
 * single View.OnClickListener set through setDialogListener receives clicks from both the yes and
 * no buttons, so it has to tell them apart by view id.
 */
package com.dalretia.pandabus.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalretia.pandabus.ui.R;

public class ExitDialog {
	Activity act;
	Dialog dialog;
	private String title;
	private String message;
	private LayoutInflater layoutInflater;
	/**
	 * One listener is shared by both buttons; if it is still null when show runs, neither button
	 * reacts to clicks.
	 */
	View.OnClickListener listener;
	private String yesBtnTitle;

	/**
	 * Resources are read here, so the Activity must already be able to resolve strings.
	 */
	public ExitDialog(Activity activity) {
		act = activity;
		layoutInflater = LayoutInflater.from(act);
		title = act.getString(R.string.alert);
		message = act.getString(R.string.exit_app_message);
		yesBtnTitle = act.getString(R.string.done);
	}

	public ExitDialog(Activity activity, String title, String message) {
		act = activity;
		layoutInflater = LayoutInflater.from(act);
		this.title = title;
		this.message = message;
		yesBtnTitle = act.getString(R.string.done);
	}

	public void setDialogListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * The Dialog object is created on the calling thread, but the window setup and display run
	 * inside runOnUiThread. Called from another thread, this method can return before the dialog
	 * is visible.
	 */
	public Dialog show() {
		dialog = new Dialog(act, android.R.style.Theme_NoTitleBar);
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Window window = dialog.getWindow();
				// A full-width, content-height panel that keeps the screen on and dims whatever is
				// behind it to 60%.
				WindowManager.LayoutParams attributes = new WindowManager.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DIM_BEHIND,PixelFormat.TRANSLUCENT);
				
				attributes.dimAmount = 0.6f;
				window.setAttributes(attributes);
				window.setGravity(Gravity.BOTTOM);
				View dialogView = layoutInflater.inflate(R.layout.dialog_layout,null);
				TextView message_text = (TextView) dialogView.findViewById(R.id.text);
				message_text.setText(message);
				Button yesBtn = (Button) dialogView.findViewById(R.id.yesButton);
				yesBtn.setText(yesBtnTitle);
				window.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.exit_dialog_bg));
				window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				dialog.setTitle(null);
				dialog.setContentView(dialogView);
				dialog.setCancelable(true);
				
				Button noButton = (Button)dialog.findViewById(R.id.noButton);
				Button yesButton = (Button)dialog.findViewById(R.id.yesButton);
				
				// The buttons are looked up after setContentView, so findViewById on the dialog
				// can find them.
				noButton.setOnClickListener(listener);
				yesButton.setOnClickListener(listener);
				
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
		return dialog;
	}

	/**
	 * dialog is only assigned in show, so calling dismiss before show throws NullPointerException.
	 */
	public void dismiss() {
		dialog.dismiss();
	}
}
