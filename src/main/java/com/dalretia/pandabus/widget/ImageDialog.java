/*
 * A dialog whose image spins continuously while it is shown, with a single button whose click is
 * handed to a FeedBackListener. show starts the spin, and onStop cancels it, so the animation runs
 * only between showing and stopping.
 */
package com.dalretia.pandabus.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.FeedBackListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class ImageDialog extends Dialog {
	private ImageView loading_up;
	private Button dispear;
	ValueAnimator rotationAnim;

	public ImageDialog(Context context, int theme, String dialog_title) {
		super(context, theme);
		this.setContentView(R.layout.image_dialog);
		dispear = (Button) findViewById(R.id.dispear);
		loading_up = (ImageView)findViewById(R.id.loading_up);

		// The animator is built once in the constructor, after the view lookup, and reused on
		// every show.
		initRotationAnim();
	}

	private void initRotationAnim() {
		// Turns the image from 0 to -360 degrees, one counter-clockwise turn every 800 ms. The
		// linear interpolator and infinite RESTART repeat make the motion look continuous, because
		// -360 and 0 are the same angle.
		rotationAnim = ObjectAnimator.ofFloat(loading_up, "rotation", 0, -360);
		rotationAnim.setDuration(800);
		rotationAnim.setInterpolator(new LinearInterpolator());
		rotationAnim.setRepeatCount(ValueAnimator.INFINITE);
		rotationAnim.setRepeatMode(ObjectAnimator.RESTART);
	}

	public void setDialogCancelable(boolean cancelable) {
		this.setCancelable(cancelable);
	}

	// 注入成功事件
	public ImageDialog injectClick(final FeedBackListener<Object> listener) {
		// The click only calls listener.invoke(null). Closing the dialog is left to the listener,
		// and a null listener fails on click.
		dispear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.invoke(null);
			}
		});
		return this;
	}

	@Override
	public void show(){
		// The dialog is shown first and the spin starts after it, so the image already has a
		// window when the animation begins.
		super.show();
		rotationAnim.start();
	}
	
	@Override
	public void dismiss(){
		super.dismiss();
	}

	// dismiss may be called from any thread, but onStop runs on the dialog's own thread, where the spin
	// runs, so the spin is cancelled here.
	@Override
	protected void onStop(){
		super.onStop();
		rotationAnim.cancel();
	}
}
