package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

/** The outcome of handing the text to the Weibo client: done closes the screen, a failure says so. */
class WeiboShareCallback implements WbShareCallback {
    private final ShareEditActivity activity;

    WeiboShareCallback(ShareEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        activity.dismissLoadingDialog();
        activity.finish();
    }

    @Override
    public void onError(UiError error) {
        activity.dismissLoadingDialog();
        ToastUtils.show(activity, R.string.weibo_share_fail);
    }

    @Override
    public void onCancel() {
        activity.dismissLoadingDialog();
    }
}
