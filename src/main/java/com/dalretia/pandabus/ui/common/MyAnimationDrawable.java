/*
 * Copies the frames of the given drawable and sums their durations into totalDuration. start then
 * posts the end Runnable on a main-looper Handler, which calls the subclass's onAnimationEnd.
 */
package com.dalretia.pandabus.ui.common;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * An AnimationDrawable with the frames and durations of another one, which tells onAnimationEnd
 * when one run of its frames is over. The end is timed by the summed frame durations from start().
 */
public abstract class MyAnimationDrawable extends AnimationDrawable {

	private final Handler handler = new Handler(Looper.getMainLooper());

	private int totalDuration = 0;

	private final Runnable end = new Runnable() {
		@Override
		public void run() {
			onAnimationEnd(MyAnimationDrawable.this);
		}
	};

	public MyAnimationDrawable(AnimationDrawable ad) {
		for (int i = 0; i < ad.getNumberOfFrames(); i++) {
			addFrame(ad.getFrame(i), ad.getDuration(i));
			// Frames of 100, 100 and 200 ms give 400 ms. The timer ignores oneShot, so for a
			// looping animation the end call comes once, after the first pass.
			totalDuration += ad.getDuration(i);
		}
		setOneShot(ad.isOneShot());
	}

	/**
	 * A second start() before the end moves the end call back; it is made once per run.
	 */
	@Override
	public void start() {
		super.start();
		// The pending end is removed before posting, so only one is ever queued.
		handler.removeCallbacks(end);
		handler.postDelayed(end, totalDuration);
	}

	/**
	 * Called on the main thread once the frames have run through.
	 */
	public abstract void onAnimationEnd(AnimationDrawable ad);
}
