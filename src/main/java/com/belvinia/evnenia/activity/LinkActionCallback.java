/*
 * Handles the results of the content screen's link requests by request code. Successes refresh the
 * stats; save and unsave also close the loading dialog and confirm with a toast. Failures undo or
 * stop what the request started. After any failure, unless handleSpecialCode takes the result
 * code, the server's message is shown, or a load-fail toast for refresh and load.
 */
package com.belvinia.evnenia.activity;

import android.text.TextUtils;
import android.view.View;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.util.manager.ToastUtils;

/**
 * Results of the content screen's link requests: 2 up, 3 refresh, 4 load, 8 save, 9 unsave
 * (ContentActivity's action codes).
 */
class LinkActionCallback implements ApiCallback {
    private final ContentActivity activity;

    LinkActionCallback(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public <T> void onSuccess(int requestCode, ApiResult<T> result) {
        // A successful up (2) needs nothing more because the bar already changed; unknown codes
        // are ignored.
        switch (requestCode) {
            case 3:
                stopRefreshing();
                activity.refreshStats();
                break;
            case 4:
                activity.refreshStats();
                break;
            case 8:
                activity.dismissLoadingDialog();
                activity.refreshStats();
                ToastUtils.show(activity, R.string.favorite_success);
                break;
            case 9:
                activity.dismissLoadingDialog();
                activity.refreshStats();
                ToastUtils.show(activity, R.string.cancel_favorite_success);
                break;
            default:
                break;
        }
    }

    @Override
    public <T> void onFailure(int requestCode, ApiResult<T> result) {
        switch (requestCode) {
            case 2:
                // The bar changed before the request; put it back.
                activity.link.setHas_uped(!activity.link.isHas_uped());
                // The flag is toggled first, then ups is adjusted by the new state. Example: an up
                // set has_uped true and ups to 11; on failure has_uped becomes false and ups
                // becomes 11 - 1 = 10.
                activity.link.setUps(activity.link.getUps() + (activity.link.isHas_uped() ? 1 : -1));
                activity.updateUpButton();
                break;
            case 3:
            case 4:
                stopRefreshing();
                break;
            case 8:
            case 9:
                activity.dismissLoadingDialog();
                // The stats are reloaded even on failure, so the saved state on screen is
                // refreshed.
                activity.refreshStats();
                break;
            default:
                break;
        }
        // When handleSpecialCode returns true the code was handled there, and no toast follows.
        if (!activity.handleSpecialCode(activity, result.getCode())) {
            if (!TextUtils.isEmpty(result.getMessage())) {
                ToastUtils.show(activity, result.getMessage());
            } else if (requestCode == 3 || requestCode == 4) {
                ToastUtils.show(activity, R.string.load_link_fail);
            }
        }
    }

    /**
     * Stops the rotate icon's animation and shows the rotate hint again.
     */
    private void stopRefreshing() {
        activity.rotateIcon.clearAnimation();
        activity.rotateHint.setVisibility(View.VISIBLE);
    }
}
