package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.TencentShareApi;
import com.belvinia.evnenia.util.manager.ToastUtils;

/** A QQ share that could not be handed to the client says so. */
class TencentShareCallback implements TencentShareApi.ShareListener {

    TencentShareCallback(ShareEditActivity activity) {
    }

    @Override
    public void onError2() {
        ToastUtils.show(EvneNiaApp.getAppContext(), R.string.share_qq_failure);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete() {
    }
}
