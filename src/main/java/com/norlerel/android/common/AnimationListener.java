package com.norlerel.android.common;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the view when an animation that shows it starts, and hides it when one that hides it
 * ends.
 */
public class AnimationListener implements Animation.AnimationListener {
	private final View mView;
	private final boolean mShow;

	public AnimationListener(View view, boolean show) {
		mView = view;
		mShow = show;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (mShow)
			mView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (!mShow)
			mView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
