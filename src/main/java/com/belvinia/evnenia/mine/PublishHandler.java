package com.belvinia.evnenia.mine;

import android.os.Handler;
import android.os.Message;

/**
 * PublishActivity's messages: 500 opens the picture picker (a picture post starts with it), 2 (after
 * resuming) hides the keyboard while the picture panel of a picture post is open.
 */
class PublishHandler extends Handler {
    private final PublishActivity activity;

    PublishHandler(PublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 500) {
            activity.openImageSelector();
        } else if (msg.what == 2 && activity.layoutState == 0 && activity.publishType == PublishActivity.Type.IMAGE) {
            activity.hideKeyboard();
        }
    }
}
