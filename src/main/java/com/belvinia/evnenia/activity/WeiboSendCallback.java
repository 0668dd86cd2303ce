package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.TencentShareApi;
import com.belvinia.evnenia.util.manager.ToastUtils;

/** A Qzone share that could not be handed to the client says so. */
class WeiboSendCallback implements TencentShareApi.ShareListener {

    WeiboSendCallback(ShareEditActivity activity) {
    }

    @Override
    public void onError2() {
        ToastUtils.show(EvneNiaApp.getAppContext(), R.string.share_qzone_failure);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete() {
    }
}
