/*
 * At the end of the vote overlay animation on the down icon, hides that icon, re-enables the ups
 * label and reports the vote through actionListener.onUp. LinkView attaches it when the link has
 * already been upvoted.
 */
package com.belvinia.evnenia.activity.search.view;

import android.view.View;
import android.view.animation.Animation;

import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.util.SimpleAnimationListener;

class UpVoteAnimationListener extends SimpleAnimationListener {
    final LinkView view;
    final Link link;
    UpVoteAnimationListener(LinkView view, Link link) {
        this.view = view;
        this.link = link;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        view.downIcon.setVisibility(View.GONE);
        view.upsLabel.setClickable(true);
        view.actionListener.onUp(link);
    }
}
