package com.belvinia.evnenia.mine;

import android.text.Editable;
import android.text.TextWatcher;

/** Updates PublishActivity's remaining word count as the title is typed. */
class TitleWatcher implements TextWatcher {
    private final PublishActivity activity;

    TitleWatcher(PublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        PublishActivity.countBytes(activity, s);
    }
}
