package com.belvinia.evnenia.activity;

import android.text.Editable;

import com.belvinia.evnenia.util.SimpleTextWatcher;

/** Keeps the share screen's remaining-length count up to date while typing. */
class ShareTextWatcher extends SimpleTextWatcher {
    private final ShareEditActivity activity;

    ShareTextWatcher(ShareEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.countBytes(s);
    }
}
