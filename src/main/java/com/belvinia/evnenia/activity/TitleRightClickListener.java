package com.belvinia.evnenia.activity;

import android.view.View;

/** The title bar's right icon opens the share/report menu under it. */
class TitleRightClickListener implements View.OnClickListener {
    private final ContentActivity activity;

    TitleRightClickListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupMenu.showAsDropDown(v);
    }
}
