package com.belvinia.evnenia.activity;

import android.view.View;

import com.belvinia.evnenia.util.manager.ToastUtils;

/** The picture could not be loaded: the progress ring goes and the message shows. */
class LoadErrorRunnable implements Runnable {
    private final BigImageActivity activity;
    private final String message;

    LoadErrorRunnable(BigImageActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.circleProgress.setVisibility(View.GONE);
        ToastUtils.show(activity, message);
    }
}
