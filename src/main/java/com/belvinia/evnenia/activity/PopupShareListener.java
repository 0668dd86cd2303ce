package com.belvinia.evnenia.activity;

import android.view.View;

import com.belvinia.evnenia.view.ShareMenuDialog;

/** Menu "share": the share dialog for the link on screen. */
class PopupShareListener implements View.OnClickListener {
    private final ContentActivity activity;

    PopupShareListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupMenu.dismiss();
        new ShareMenuDialog(activity, activity.link).show();
    }
}
