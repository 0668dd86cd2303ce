package com.belvinia.evnenia.mine;

import android.view.View;

/** A tap on the title closes the open panel, so the keyboard has the room. */
class TitleClickListener implements View.OnClickListener {
    private final PublishActivity activity;

    TitleClickListener(PublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.layoutState != -1) {
            activity.switchTab(activity.layoutState);
        }
    }
}
