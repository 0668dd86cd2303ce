package com.belvinia.evnenia.view;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Slides PullDownListView's list back, keeping its header directly above it.
 */
final class ResetAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
	private final PullDownListView owner;

	ResetAnimatorListener(PullDownListView owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		float translationY = (Float) animation.getAnimatedValue();
		owner.listView.setTranslationY(translationY);
		owner.headerView.setTranslationY(translationY - owner.headerHeight);
	}
}
