package com.belvinia.evnenia.api;

import android.content.Context;

/**
 * The wallet requests of the older mine and recharge screens: BillsApi's under their names.
 */
public class ActionLoader extends BillsApi {

    public ActionLoader(Context context) {
        super(context);
    }

    /** Loads the wallet balance (stored for the user). */
    public void requestTabState(int requestId) {
        loadBalance(requestId);
    }

    public void requestAlipayOrder(int requestId, int amount) {
        chargeAlipay(requestId, amount);
    }

    public void requestWeixinOrder(int requestId, int amount) {
        chargeWeixin(requestId, amount);
    }

    /** The server's status of a recharge order; only status 4 means paid. */
    public void queryOrder(int requestId, String orderNo, int ct) {
        loadOrder(requestId, orderNo, ct);
    }
}
