package com.belvinia.evnenia.activity.adapter;

import android.view.View;
import android.view.animation.Animation;

import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.util.SimpleAnimationListener;

/**
 * Ends the cancel-up animation: it hides downIcon, re-enables upsLabel, which was disabled on tap,
 * then calls setLinkUp with false.
 */
class CancelUpAnimationListener extends SimpleAnimationListener {
    final CommentWeekAdapter adapter;
    final LinkViewHolder holder;
    final Link link;

    CancelUpAnimationListener(CommentWeekAdapter commentWeekAdapter, LinkViewHolder linkViewHolder, Link link) {
        this.adapter = commentWeekAdapter;
        this.holder = linkViewHolder;
        this.link = link;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.holder.downIcon.setVisibility(View.GONE);
        this.holder.upsLabel.setClickable(true);
        this.adapter.presenter.setLinkUp(this.link, false);
    }
}
