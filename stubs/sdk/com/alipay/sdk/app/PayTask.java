// Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask), which no registry serves here.
// No payment can be made through it: every pay answers that the order was not paid (status 4000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String NOT_PAID = "resultStatus={4000};memo={订单支付失败};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return pay(orderInfo, true);
    }

    public String pay(String orderInfo, boolean showLoading) {
        return NOT_PAID;
    }
}
