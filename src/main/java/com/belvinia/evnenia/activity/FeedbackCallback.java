/*
 * Handles the result of the feedback submission started from the network test screen. Both
 * outcomes close the loading dialog. A success shows a confirmation toast and closes that screen.
 * A failure shows a toast with the server message, unless the activity's special-code handling
 * takes the code first.
 */
package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.util.manager.ToastUtils;

class FeedbackCallback implements ResultCallback {

    final NetWorkTestAvtivity activity;

    FeedbackCallback(NetWorkTestAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReturnFailResult(int whichApi, ApiResponse response) {
        activity.dismissLoadingDialog();
        // getTotal is handed to handleSpecialCode as the code, and a true result suppresses the
        // failure toast.
        if (!activity.handleSpecialCode(activity, response.getTotal())) {
            ToastUtils.showActivityToastWithDetail(activity, R.string.feedback_failed, response.getMessage());
        }
    }

    @Override
    public void onReturnSucceedResult(int whichApi, ApiResponse response) {
        activity.dismissLoadingDialog();
        ToastUtils.showActivityToast(activity, R.string.feedback_submit);
        activity.finish();
    }

}
