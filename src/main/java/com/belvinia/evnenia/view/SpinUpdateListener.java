package com.belvinia.evnenia.view;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Turns PullDownListView's arrow while it loads.
 */
final class SpinUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	private final PullDownListView owner;

	SpinUpdateListener(PullDownListView owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		owner.arrowView.setRotation((Float) animation.getAnimatedValue());
	}
}
