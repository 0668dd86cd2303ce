/*
 * Empty start and repeat callbacks, so subclasses implement only onAnimationEnd of
 * Animation.AnimationListener.
 */
package com.belvinia.evnenia.util;

import android.view.animation.Animation;

public abstract class SimpleAnimationListener implements Animation.AnimationListener {
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
