package com.belvinia.evnenia.mine;

import android.app.Activity;
import android.content.Context;

import com.belvinia.evnenia.view.MessageDialog;

/** The waiting dialog PublishActivity shows while its pictures upload and the post is sent. */
class PublishProgressDialog extends MessageDialog {
    PublishProgressDialog(Context context, Activity owner) {
        super(context);
        setOwnerActivity(owner);
    }
}
