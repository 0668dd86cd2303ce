/*
 * At the end of the vote overlay animation on the up icon, re-enables the ups label, hides the up
 * icon and reports the vote through the view's actionListener.onUp. LinkView attaches it when the
 * link is not yet upvoted.
 */
package com.belvinia.evnenia.activity.search.view;

import android.view.View;
import android.view.animation.Animation;

import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.util.SimpleAnimationListener;

class CancelVoteAnimationListener extends SimpleAnimationListener {
    final LinkView view;
    final Link link;
    CancelVoteAnimationListener(LinkView view, Link link) {
        this.view = view;
        this.link = link;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        view.upsLabel.setClickable(true);
        view.upIcon.setVisibility(View.GONE);
        view.actionListener.onUp(link);
    }
}
