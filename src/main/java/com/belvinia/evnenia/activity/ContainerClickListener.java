package com.belvinia.evnenia.activity;

import android.view.View;

/** A tap on the picture area closes the screen. */
class ContainerClickListener implements View.OnClickListener {
    private final BigImageActivity activity;

    ContainerClickListener(BigImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
