package com.belvinia.evnenia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.config.LinkConfig;

/**
 * Receives the result of a WeChat payment and hands it to the callback the paying screen set.
 * A payment counts as made only when WeChat reports success; anything else is unpaid.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /** Told the outcome of one payment; tag is the prepay id of the order. */
    public interface WxPayCallback {
        void onCancel(String tag);

        void onFail(String tag);

        void onSuccess(String tag);
    }

    private static WxPayCallback payCallback;

    private IWXAPI api;

    /** Set before the pay request is sent; it is told one result and then dropped. */
    public static void setPayCallback(WxPayCallback callback) {
        payCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, LinkConfig.WECHAT_APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp != null && resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WxPayCallback callback = payCallback;
            payCallback = null;
            if (callback != null) {
                String tag = resp instanceof PayResp ? ((PayResp) resp).prepayId : null;
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    callback.onSuccess(tag);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    callback.onCancel(tag);
                } else {
                    callback.onFail(tag);
                }
            }
        }
        finish();
    }
}
