/*
 * Ends the fade of the up icon for an ActionLinkAdapter link that was not yet upped. It hides the
 * icon, makes upsLabel clickable again after the tap disabled it, and only then asks the adapter's
 * presenter to toggle the up.
 */
package com.belvinia.evnenia.activity.adapter;

import android.view.View;
import android.view.animation.Animation;

import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.util.SimpleAnimationListener;

class DownAnimationListener extends SimpleAnimationListener {

    final ActionLinkAdapter adapter;
    final LinkViewHolder holder;
    final Link link;

    DownAnimationListener(ActionLinkAdapter adapter, LinkViewHolder holder, Link link) {
        this.adapter = adapter;
        this.holder = holder;
        this.link = link;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        holder.upIcon.setVisibility(View.GONE);
        holder.upsLabel.setClickable(true);
        adapter.presenter.toggleUp(link);
    }

}
