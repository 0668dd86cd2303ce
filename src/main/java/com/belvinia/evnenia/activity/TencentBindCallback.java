package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.manager.WeiboShareManager;
import com.belvinia.evnenia.util.manager.ToastUtils;

/** Once QQ is bound the Qzone share goes on; otherwise the screen says it failed. */
class TencentBindCallback implements WeiboShareManager.BindCallback {
    private final ShareEditActivity activity;

    TencentBindCallback(ShareEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBound() {
        activity.dismissLoadingDialog();
        activity.shareToQQ();
    }

    @Override
    public void onFailed() {
        activity.dismissLoadingDialog();
        ToastUtils.show(activity, R.string.share_qzone_failure);
    }
}
