package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.util.manager.ToastUtils;

/** Shows text as a toast (posted to the UI thread). */
class ShowToastRunnable implements Runnable {
    private final BigImageActivity activity;
    private final String text;

    ShowToastRunnable(BigImageActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        ToastUtils.show(activity, text);
    }
}
