package com.belvinia.evnenia.api;

import android.content.SharedPreferences;
import android.content.Context;

import com.belvinia.evnenia.entity.NoticeMessage;

import app.chat.db.UserSettings;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 钱包: the balance, the bills, recharge orders (Alipay and WeChat) and paying for a chat. A
 * recharge counts as paid only when the server's order status says so (status 4, see loadOrder);
 * nothing here credits the balance by itself.
 */
public class BillsApi extends ApiBase {

    private static final String KEY_BILLS = "bill_list";

    public BillsApi(Context context) {
        super(context);
    }

    /** Loads the balance and stores it for the logged-in user. */
    public void loadBalance(final int requestId) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                return ApiTask.get(context, "wallet/balance.json", params(), (json, result) -> {
                    float balance = (float) json.optDouble("balance", 0);
                    UserSettings.Companion.getInstance().setWalletBalance(balance);
                    result.putString("balance", String.valueOf(balance));
                });
            }
        }.start();
    }

    /** The bills (account details), newest first; with loadMore the page after sinceId. */
    public void loadAccountDetails(final int requestId, final long sinceId, final boolean loadMore) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                if (loadMore) {
                    params.add(new BasicNameValuePair("sinceId", String.valueOf(sinceId)));
                }
                return ApiTask.get(context, "wallet/bills.json", params, (json, result) -> {
                    java.util.ArrayList<NoticeMessage> list = new java.util.ArrayList<NoticeMessage>();
                    JSONArray data = json.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        NoticeMessage bill = new NoticeMessage();
                        bill.parseJson(data.optJSONObject(i));
                        list.add(bill);
                    }
                    result.setList(list);
                });
            }
        }.start();
    }

    /** Adds the kept bills to list. */
    public void loadBills(List list) {
        SharedPreferences prefs = UserSettings.Companion.getInstance().getPreferences("user");
        try {
            JSONArray array = new JSONArray(prefs == null ? "[]" : prefs.getString(KEY_BILLS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                NoticeMessage bill = new NoticeMessage();
                bill.parseJson(array.optJSONObject(i));
                list.add(bill);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Keeps the first max bills for the logged-in user. */
    public void saveBills(List list, int max) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size() && i < max; i++) {
            array.put(((NoticeMessage) list.get(i)).buildJson());
        }
        SharedPreferences.Editor editor = UserSettings.Companion.getInstance().getEditor("user");
        if (editor != null) {
            editor.putString(KEY_BILLS, array.toString());
            editor.commit();
        }
    }

    /**
     * Pays ct to open a chat with the user jid. The server refuses with 25017 when the balance is
     * too low.
     */
    public void loadBills(final int requestId, final String jid, final int ct) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("jid", jid));
                params.add(new BasicNameValuePair("ct", String.valueOf(ct)));
                return post(context, "wallet/payChat.json", params, ApiTask::readInfo);
            }
        }.start();
    }

    /**
     * Creates an Alipay recharge order of amount; the answer carries "payInfo" (what PayTask
     * takes), "chargeOrderNo" and "ct".
     */
    public void chargeAlipay(final int requestId, final int amount) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("amount", String.valueOf(amount)));
                return post(context, "wallet/charge/alipay.json", params, (json, result) -> {
                    result.putString("payInfo", json.optString("payInfo"));
                    result.putString("chargeOrderNo", json.optString("chargeOrderNo"));
                    result.putInt("ct", json.optInt("ct"));
                });
            }
        }.start();
    }

    /**
     * Creates a WeChat recharge order of amount; the answer carries the order ("chargeOrderNo",
     * "ct") and the fields of the WeChat pay request.
     */
    public void chargeWeixin(final int requestId, final int amount) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("amount", String.valueOf(amount)));
                return post(context, "wallet/charge/weixin.json", params, (json, result) -> {
                    result.putString("chargeOrderNo", json.optString("chargeOrderNo"));
                    result.putInt("ct", json.optInt("ct"));
                    String[] keys = {"prepayId", "appId", "partnerId", "packageValue", "nonceStr", "timeStamp", "sign"};
                    for (String key : keys) {
                        result.putString(key, json.optString(key));
                    }
                });
            }
        }.start();
    }

    /**
     * Asks for the status of a recharge order: "status" is the server's (4 paid; anything else,
     * or none, not paid), with "ct" and "order_no".
     */
    public void loadOrder(final int requestId, final String orderNo, final int ct) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("orderNo", orderNo));
                return ApiTask.get(context, "wallet/order.json", params, (json, result) -> {
                    JSONObject data = json.optJSONObject("data") != null ? json.optJSONObject("data") : json;
                    result.putInt("status", data.optInt("status", 0));
                    result.putInt("ct", data.optInt("ct", ct));
                    result.putString("order_no", data.optString("order_no", orderNo));
                });
            }
        }.start();
    }
}
