package com.belvinia.evnenia.activity;

import android.view.View;

/** The title bar's back icon closes the content screen. */
class TitleLeftClickListener implements View.OnClickListener {
    private final ContentActivity activity;

    TitleLeftClickListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
