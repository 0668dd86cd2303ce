package com.belvinia.evnenia.activity.adapter;

import android.view.View;
import android.view.animation.Animation;

import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.util.SimpleAnimationListener;

/**
 * Ends the fade of a vote icon. For ActionLinkAdapter it ends the fade on the down icon shown for
 * an already-upped link: it hides the icon, re-enables upsLabel, then toggles the up. For
 * CommentWeekAdapter it ends the up animation: it hides upIcon, re-enables upsLabel, which was
 * disabled on tap, then calls setLinkUp with true.
 */
class UpAnimationListener extends SimpleAnimationListener {
    final ActionLinkAdapter adapter;
    final CommentWeekAdapter weekAdapter;
    final LinkViewHolder holder;
    final Link link;

    UpAnimationListener(ActionLinkAdapter adapter, LinkViewHolder holder, Link link) {
        this.adapter = adapter;
        this.weekAdapter = null;
        this.holder = holder;
        this.link = link;
    }

    UpAnimationListener(CommentWeekAdapter commentWeekAdapter, LinkViewHolder linkViewHolder, Link link) {
        this.adapter = null;
        this.weekAdapter = commentWeekAdapter;
        this.holder = linkViewHolder;
        this.link = link;
    }

    /**
     * Re-enabling before the vote is sent lets the label accept taps again once it is sent.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (weekAdapter != null) {
            this.holder.upIcon.setVisibility(View.GONE);
            this.holder.upsLabel.setClickable(true);
            this.weekAdapter.presenter.setLinkUp(this.link, true);
            return;
        }
        holder.downIcon.setVisibility(View.GONE);
        holder.upsLabel.setClickable(true);
        adapter.presenter.toggleUp(link);
    }
}
