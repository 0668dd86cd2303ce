/*
 * Listener for the unvote animation: when it ends, it hides the down icon, makes the vote label
 * clickable again and asks the presenter to withdraw the vote on the link.
 */
package com.belvinia.evnenia.activity.adapter;

import android.view.View;
import android.view.animation.Animation;

import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.util.SimpleAnimationListener;

class DynamicAdapter$UnvoteAnimationListener extends SimpleAnimationListener {
   final DynamicAdapter adapter;
   final LinkViewHolder holder;
   final Link link;

   DynamicAdapter$UnvoteAnimationListener(DynamicAdapter adapter, LinkViewHolder holder, Link link) {
      this.adapter = adapter;
      this.holder = holder;
      this.link = link;
   }

   /**
    * The presenter call waits for the animation to end, and bindLink disabled the label until
    * then.
    */
   @Override
   public void onAnimationEnd(Animation animation) {
      this.holder.downIcon.setVisibility(View.GONE);
      this.holder.upsLabel.setClickable(true);
      this.adapter.presenter.voteLink(this.link, false);
   }
}
