package com.belvinia.evnenia.activity;

import android.view.View;
import android.view.animation.Animation;

import com.belvinia.evnenia.util.SimpleAnimationListener;

/** End of the cancel-up animation on the content bar: the up is taken back here and on the server. */
class CancelUpAnimationListener extends SimpleAnimationListener {
    private final ContentActivity activity;

    CancelUpAnimationListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.upedIcon.setVisibility(View.GONE);
        activity.link.setHas_uped(false);
        activity.link.setUps(activity.link.getUps() - 1);
        activity.updateUpButton();
        activity.linkApi.toggleLinkUp(2, activity.link); // actionUp
    }
}
