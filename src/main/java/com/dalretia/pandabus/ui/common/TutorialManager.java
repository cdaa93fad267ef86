/*
 * A singleton that steps through a tutorial by running translate animations on views and reporting
 * step numbers to a FeedBackListener. assignAnimation must come before setDuration, setRepeatCount
 * and executeAnimation. registerCallBack must also come first, because each animation end and each
 * callBack invokes the listener. reset clears all state, including the listener.
 */
package com.dalretia.pandabus.ui.common;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class TutorialManager implements Animation.AnimationListener {

	private static TutorialManager manager;

	private boolean animating;
	private Animation animation;
	private FeedBackListener<Integer> listener;

	private View animationView;

	private int step;

	private boolean tutorial;

	private TutorialManager() {
	}

	public static TutorialManager getInstance() {
		if (TutorialManager.manager == null)
			TutorialManager.manager = new TutorialManager();
		return TutorialManager.manager;
	}

	public TutorialManager registerCallBack(FeedBackListener<Integer> listener) {
		this.listener = listener;
		return this;
	}

	public void reset() {
		this.animationView = null;
		this.animating = false;
		this.animation = null;
		this.listener = null;
		this.step = 0;
		this.tutorial = false;
	}

	public TutorialManager assignAnimation(View view, int fromX, int toX, int fromY, int toY) {
		this.animationView = view;
		// Type 0 is Animation.ABSOLUTE, so all four values are pixel offsets, with X running from
		// fromX to toX and Y from fromY to toY. The default duration is 500 ms.
		this.animation = new TranslateAnimation(0, fromX, 0, toX, 0, fromY, 0, toY);
		this.animation.setDuration(500);
		this.animation.setAnimationListener(this);
		this.animationView.setAnimation(this.animation);
		return this;
	}

	public TutorialManager setDuration(long duration) {
		this.animation.setDuration(duration);
		return this;
	}

	public TutorialManager setRepeatCount(int repeatCount) {
		this.animation.setRepeatCount(repeatCount);
		return this;
	}

	public void executeAnimation() {
		this.animating = true;
		this.animationView.startAnimation(this.animation);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.animationView.clearAnimation();
		this.animating = false;
		// The step advances before the listener is told. For example, the first finished animation
		// reports 1.
		this.step++;
		this.listener.invoke(this.step);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	public void callBack(int status) {
		// Jumps straight to the given step and notifies the listener without animating.
		this.step = status;
		this.listener.invoke(this.step);
	}

	public int getStep() {
		return this.step;
	}

	public boolean isTutorialStarted() {
		return this.tutorial;
	}

	public TutorialManager enableTutorial(boolean tutorial) {
		this.tutorial = tutorial;
		return this;
	}

	public boolean isTutorialing() {
		return this.animating;
	}

	public boolean isTutorial() {
		// True only while the tutorial is enabled and no animation is running.
		return this.tutorial && !this.animating;
	}

}
