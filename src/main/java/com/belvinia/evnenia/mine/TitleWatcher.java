package com.belvinia.evnenia.mine;

import android.text.Editable;

import com.belvinia.evnenia.util.SimpleTextWatcher;

/** Updates PublishActivity's remaining word count as the title is typed. */
class TitleWatcher extends SimpleTextWatcher {
    private final PublishActivity activity;

    TitleWatcher(PublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        PublishActivity.countBytes(activity, s);
    }
}
