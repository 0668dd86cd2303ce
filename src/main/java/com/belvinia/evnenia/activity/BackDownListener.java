package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.view.BigImageView;

/** Back gesture on the big picture closes the screen. */
class BackDownListener implements BigImageView.OnBackDownListener {
    private final BigImageActivity activity;

    BackDownListener(BigImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackDown() {
        activity.finish();
    }
}
