package com.belvinia.evnenia.activity;

import android.view.View;
import android.view.animation.Animation;

import com.belvinia.evnenia.util.SimpleAnimationListener;

/** End of the up animation on the content bar: the link is upped here and on the server. */
class UpAnimationListener extends SimpleAnimationListener {
    private final ContentActivity activity;

    UpAnimationListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.upIcon.setVisibility(View.GONE);
        activity.link.setHas_uped(true);
        activity.link.setUps(activity.link.getUps() + 1);
        activity.updateUpButton();
        activity.linkApi.toggleLinkUp(2, activity.link); // actionUp
    }
}
