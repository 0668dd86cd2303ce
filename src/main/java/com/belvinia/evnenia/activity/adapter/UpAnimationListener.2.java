package com.belvinia.evnenia.activity.adapter;

import android.view.animation.Animation;

import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.util.SimpleAnimationListener;

/**
 * Ends the up animation: it hides upIcon, re-enables upsLabel, which was disabled on tap, then
 * sends upLink with true.
 */
class UpAnimationListener extends SimpleAnimationListener {
    final CommentWeekAdapter adapter;
    final LinkViewHolder holder;
    final Link link;

    UpAnimationListener(CommentWeekAdapter commentWeekAdapter, LinkViewHolder linkViewHolder, Link link) {
        this.adapter = commentWeekAdapter;
        this.holder = linkViewHolder;
        this.link = link;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.holder.upIcon.setVisibility(8);
        this.holder.upsLabel.setClickable(true);
        this.adapter.presenter.upLink(this.link, true);
    }
}
