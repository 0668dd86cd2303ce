package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.manager.WeiboShareManager;
import com.belvinia.evnenia.util.manager.ToastUtils;

/** Once Weibo is bound the share goes on; otherwise the screen says it failed. */
class WeiboBindCallback implements WeiboShareManager.BindCallback {
    private final ShareEditActivity activity;

    WeiboBindCallback(ShareEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBound() {
        activity.dismissLoadingDialog();
        activity.shareToWeibo();
    }

    @Override
    public void onFailed() {
        activity.dismissLoadingDialog();
        ToastUtils.show(activity, R.string.weibo_share_fail);
    }
}
