/*
 * Click handler for the content screen's report menu item.
 */
package com.belvinia.evnenia.activity;

import android.content.Intent;
import android.view.View;

import com.belvinia.evnenia.api.AccountHelper;

/** Menu "report": the report screen for the link on screen (login first). */
class PopupReportListener implements View.OnClickListener {
    private final ContentActivity activity;

    PopupReportListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The menu closes first, so it is gone even when login is needed. If
        // AccountHelper.needLogin returns true, no report screen opens.
        activity.popupMenu.dismiss();
        if (AccountHelper.needLogin(activity)) {
            return;
        }
        Intent intent = new Intent(activity, ReportActivity.class);
        // ReportActivity gets the link id and the DETAIL_REPORT type.
        intent.putExtra("ReportLinkId", activity.link.getId());
        intent.putExtra("ReportType", ReportActivity.ReportType.DETAIL_REPORT);
        activity.startActivity(intent);
    }
}
