package com.belvinia.evnenia.activity;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps the share screen's remaining-length count up to date while typing. */
class ShareTextWatcher implements TextWatcher {
    private final ShareEditActivity activity;

    ShareTextWatcher(ShareEditActivity activity) {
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
        activity.countBytes(s);
    }
}
