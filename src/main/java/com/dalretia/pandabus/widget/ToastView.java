/*
 * Builds each toast from the toast_view layout, with the icon and gravity chosen by the public
 * method called, and always shows it for the short duration. The view and toast are made inside a
 * Runnable posted to a main-looper Handler, so callers on worker threads can use these methods
 * too.
 */
package com.dalretia.pandabus.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.Session;

/**
 * Short toasts in the app's own layout: a cross for errors, a check mark for success, text alone
 * otherwise. They may be shown from any thread; the toast is built on the main looper.
 */
public class ToastView {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void showErrorToast(Context context, String msg) {
		show(context, msg, R.drawable.cross, Gravity.NO_GRAVITY);
	}

	public static void showSuccessToast(Context context, String msg) {
		show(context, msg, R.drawable.checkmark, Gravity.NO_GRAVITY);
	}

	public static void showDefaultToast(Context context, String msg) {
		show(context, msg, 0, Gravity.NO_GRAVITY);
	}

	public static void showTextToast(Context context, String msg, int gravity) {
		show(context, msg, 0, gravity);
	}

	/**
	 * An icon of 0 hides the image; NO_GRAVITY keeps the toast's default place.
	 */
	private static void show(Context context, final String msg, final int icon, final int gravity) {
		// Taken on the caller's thread and captured in place of the given context, so the posted
		// Runnable does not hold on to that context.
		final Context appContext = context.getApplicationContext();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Inflated with no parent, so the root's layout params from the XML are not
				// applied.
				View view = LayoutInflater.from(appContext).inflate(R.layout.toast_view, null);
				ImageView image = (ImageView) view.findViewById(R.id.toast_image);
				if (icon != 0) {
					image.setImageResource(icon);
				} else {
					image.setVisibility(View.GONE);
				}
				TextView text = (TextView) view.findViewById(R.id.toast_message);
				text.setTypeface(Session.face);
				text.setText(msg);

				Toast toast = new Toast(appContext);
				toast.setView(view);
				toast.setDuration(Toast.LENGTH_SHORT);
				// Only a gravity that was set moves the toast, with zero offsets; for example,
				// Gravity.CENTER centres it on screen.
				if (gravity != Gravity.NO_GRAVITY) {
					toast.setGravity(gravity, 0, 0);
				}
				toast.show();
			}
		});
	}
}
