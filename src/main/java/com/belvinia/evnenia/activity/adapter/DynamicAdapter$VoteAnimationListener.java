/*
 * Listener for the vote animation: when it ends, it hides the up icon, makes the vote label
 * clickable again and asks the presenter to vote the link up.
 */
package com.belvinia.evnenia.activity.adapter;

import android.view.View;
import android.view.animation.Animation;

import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.util.SimpleAnimationListener;

class DynamicAdapter$VoteAnimationListener extends SimpleAnimationListener {
   final DynamicAdapter adapter;
   final LinkViewHolder holder;
   final Link link;

   DynamicAdapter$VoteAnimationListener(DynamicAdapter adapter, LinkViewHolder holder, Link link) {
      this.adapter = adapter;
      this.holder = holder;
      this.link = link;
   }

   /**
    * Runs the vote only after the animation ends, and releases the click block that bindLink set.
    */
   @Override
   public void onAnimationEnd(Animation animation) {
      this.holder.upIcon.setVisibility(View.GONE);
      this.holder.upsLabel.setClickable(true);
      this.adapter.presenter.voteLink(this.link, true);
   }
}
