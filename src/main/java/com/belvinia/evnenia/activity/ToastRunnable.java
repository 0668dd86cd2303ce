package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.util.manager.ToastUtils;

/** Shows text as a toast (posted to the UI thread). */
class ToastRunnable implements Runnable {
    private final BigImageActivity activity;
    private final String text;

    ToastRunnable(BigImageActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        ToastUtils.show(activity, text);
    }
}
