package com.belvinia.evnenia.activity.adapter;

import android.view.View;
import android.view.animation.Animation;

import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.util.SimpleAnimationListener;

/**
 * Ends the fade on the down icon shown for an already-upped link. It hides the icon, re-enables
 * upsLabel, then toggles the up.
 */
class UpAnimationListener extends SimpleAnimationListener {
    final ActionLinkAdapter adapter;
    final LinkViewHolder holder;
    final Link link;

    UpAnimationListener(ActionLinkAdapter adapter, LinkViewHolder holder, Link link) {
        this.adapter = adapter;
        this.holder = holder;
        this.link = link;
    }

    /**
     * Re-enabling before toggleUp lets the label accept taps again once the toggle is sent.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        holder.downIcon.setVisibility(View.GONE);
        holder.upsLabel.setClickable(true);
        adapter.presenter.toggleUp(link);
    }
}
