/*
 * Shows the wallet balance and points, lets the user pick one of four recharge amounts from a
 * grid, and pays for it through WeChat or Alipay. Tapping a tile opens an amount dialog whose
 * buttons call payWithWechat or payWithAlipay, and each of these asks BillsApi to create a charge
 * order. BillsApi results come back to apiCallback, keyed by request code. After a payment reports
 * success, scheduleOrderQuery polls the order status up to three times per order number. An order
 * reported with status 4 adds ct to the stored balance. Dialogs go through the activity's managed
 * showDialog, onCreateDialog and onPrepareDialog lifecycle.
 */
package com.belvinia.evnenia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.PayTask;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.BillsApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.entity.PayResult;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.AutoDismissDialog;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.dialog.TripleActionDialog;
import com.belvinia.evnenia.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import app.config.LinkConfig;
import app.chat.db.UserSettings;
import app.network.CompatAsyncTask;

public class WalletActivity extends BaseActivity {
    /**
     * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them, so each
     * must stay distinct.
     */
    private final int dialogAmount = 1;
    private final int dialogPayFail = 2;
    private final int dialogLoading = 3;
    private final int dialogReward = 4;
    private final int dialogCancel = 5;
    /**
     * Request codes handed to BillsApi and echoed back to apiCallback, whose switch routes each
     * result by them; they share numbers with the dialog ids but are only compared in that
     * separate switch.
     */
    private final int requestBalance = 1;
    private final int requestRecharge = 2;
    private final int requestAlipay = 3;
    private final int requestWechat = 4;
    private final int requestQueryOrder = 5;
    private CTTextView balanceText;
    private CTTextView pointText;
    private GridView gridView;
    private TitleView titleView;
    private RechargeAdapter adapter;
    private String[] titles;
    private String[] subtitles;
    /**
     * Holds the amount mapped from the grid (12, 30, 60 or 108); 0 means nothing was chosen, and
     * both pay methods then show a toast instead of calling the API.
     */
    private int selectedAmount;
    private User user;
    /**
     * Built at construction with this activity; its listener is attached only in onCreate, before
     * the first request is made.
     */
    private BillsApi apiClient = new BillsApi(this);
    private AutoDismissDialog loadingDialog4;
    private AutoDismissDialog failDialog;
    private AutoDismissDialog rewardDialog;
    private AutoDismissDialog cancelDialog;
    private TripleActionDialog payChoiceDialog;
    /**
     * Maps an order number to how many status queries have been scheduled for it, and
     * scheduleOrderQuery stops at 3. No entry is removed in this class, so a count lasts as long
     * as the activity.
     */
    private HashMap retryCounts = new HashMap();

    @Override
    public void finish() {
        // Every exit, including the title bar's left image, reports RESULT_OK with an empty Intent
        // to the caller.
        setResult(RESULT_OK, new Intent());
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code 2 opens dialogReward. A missing "ct" arrives as 0,
        // and onPrepareDialog then leaves the dialog content unset.
        if (resultCode == RESULT_OK && requestCode == 2 && data != null) {
            Bundle b = new Bundle();
            b.putInt("ct", data.getIntExtra("ct", 0));
            showDialog(dialogReward, b);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rsb);
        user = (User) getIntent().getSerializableExtra("userInfo");
        initViews();
        // The listener must be set before loadBalance, otherwise the balance result would not
        // reach apiCallback.
        apiClient.setListener(apiCallback);
        apiClient.loadBalance(requestBalance);
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.getRightImg().setOnClickListener(v -> startActivity(new Intent(activity, BillsActivity.class)));
        titleView.getLeftImg().setOnClickListener(v -> finish());
        titleView.setLineVisible(View.INVISIBLE);
        balanceText = (CTTextView) findViewById(R.id.balance);
        pointText = (CTTextView) findViewById(R.id.points);

        gridView = (GridView) findViewById(R.id.recharge_amount_choice);
        titles = getResources().getStringArray(R.array.first);
        subtitles = getResources().getStringArray(R.array.second);
        adapter = new RechargeAdapter();
        gridView.setAdapter(adapter);
        // Example: tapping the third tile (pos 2) highlights it and opens the amount dialog with
        // data 60. An index past 3 leaves data unset, which the dialog reads as 0, so payment is
        // then refused with a toast.
        gridView.setOnItemClickListener((parent, view, pos, id) -> {
            selectedIndex = pos;
            adapter.notifyDataSetChanged();
            Bundle b = new Bundle();
            switch (selectedIndex) {
                case 0:
                    b.putInt("data", 12);
                    break;
                case 1:
                    b.putInt("data", 30);
                    break;
                case 2:
                    b.putInt("data", 60);
                    break;
                case 3:
                    b.putInt("data", 108);
                    break;
                default:
                    break;
            }

            showDialog(dialogAmount, b);
        });
        // Points come from the User passed in the starting Intent as userInfo; without it the
        // points text is left unchanged.
        if (user != null) {
            pointText.setText(user.getPoint());
        }
    }

    private void refreshBalance() {
        // Shows the balance held in UserSettings rather than a value from a response, so code that
        // changes the balance updates that store before calling this.
        balanceText.setText(StringUtils.formatWan(UserSettings.Companion.getInstance().getWalletBalance()));
    }

    private void payWithWechat() {
        // The API object is created without an app id and registered afterwards with the
        // configured one.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
        api.registerApp(LinkConfig.WECHAT_APP_ID);

        // Both checks return before any order is created, so a missing or too-old WeChat never
        // causes a server request.
        if (!api.isWXAppInstalled()) {
            ToastUtils.showActivityToast(activity, R.string.no_wechat_installed);
            return;
        } else if (api.getWXAppSupportAPI() < 0x22000001) {
            ToastUtils.showActivityToast(activity, R.string.wechat_is_not_support_pay);
            return;
        }

        // Only the server order is created here; the WeChat request itself is sent from
        // apiCallback once a prepayId arrives.
        if (selectedAmount != 0) {
            showLoadingDialog();
            apiClient.chargeWeixin(requestWechat, selectedAmount);
        } else {
            ToastUtils.showActivityToast(this, R.string.pleast_select_amount);
        }
    }

    /**
     * Receives the BillsApi results for this activity. orderBundles and wxPayCallback live inside
     * it so that a WeChat payment can later be matched back to its order.
     */
    ResultCallback apiCallback = new ResultCallback() {
        // Keyed by prepayId, each entry holds the order_no and ct needed to poll the order after
        // WeChat reports success.
        HashMap orderBundles = new HashMap();
        WXPayEntryActivity.WxPayCallback wxPayCallback = new WXPayEntryActivity.WxPayCallback() {
            @Override
            public void onCancel(String tag) {
                showDialog(dialogPayFail);
            }

            @Override
            public void onFail(String tag) {
                showDialog(dialogPayFail);
            }

            @Override
            public void onSuccess(String tag) {
                showDialog(dialogLoading);
                // The tag is looked up in orderBundles, so only a tag equal to a stored prepayId
                // schedules the status query; otherwise just the loading dialog shows.
                Bundle b = (Bundle) orderBundles.get(tag);
                if (b != null) {
                    String orderNo = b.getString("order_no", "");
                    int ct = b.getInt("ct");
                    // 1500 / 3 gives a 500 ms delay before the first query.
                    scheduleOrderQuery(orderNo, ct, 1500 / 3);
                }
            }
        };

        @Override
        public void onReturnFailResult(int requestCode, ApiResponse result) {
            // Failures of balance or order queries only dismiss the loading dialog; failures of
            // the two payment-order requests also give the user feedback.
            dismissLoadingDialog();
            if (requestCode == requestAlipay || requestCode == requestWechat) {
                // When handleSpecialCode does not handle the total value, the server message is
                // toasted instead.
                if (!handleSpecialCode(WalletActivity.this, result.getTotal())) {
                    ToastUtils.showToastText(WalletActivity.this, result.getMessage());
                }
            }

        }

        @Override
        public void onReturnSucceedResult(int requestCode, ApiResponse result) {
            // Every success dismisses the loading dialog first, whichever request finished.
            dismissLoadingDialog();
            switch (requestCode) {
                case requestBalance:
                    refreshBalance();
                    break;
                case requestRecharge:
                    break;
                case requestAlipay: {
                    // payInfo, chargeOrderNo and ct are read before the task starts, so the
                    // background and UI steps share them as final locals.
                    String info = result.getString("payInfo");
                    final String orderNo = result.getString("chargeOrderNo");
                    final int ct = result.getInt("ct");
                    if (StringUtils.isNotBlank(info)) {
                        final String payInof = info;
                        new CompatAsyncTask<Integer, Integer, PayResult>() {
                            @Override
                            protected PayResult doInBackground(Integer... params) {
                                // PayTask.pay blocks until the Alipay flow ends, so it runs in
                                // doInBackground, while onPostExecute handles the result on the UI
                                // thread.
                                String ret = new PayTask(WalletActivity.this).pay(payInof, true);
                                return new PayResult(ret);
                            }

                            @Override
                            protected void onPostExecute(PayResult result) {
                                String resultStatus = result.getResultStatus();
                                // 判断resultStatus 为“9000”则代表支付成功
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    showDialog(dialogLoading);
                                    scheduleOrderQuery(orderNo, ct, 1500 / 3);
                                } else {
                                    // 判断resultStatus 为非"9000"则代表可能支付失败
                                    // "8000"代表支付结果还在等待确认
                                    if (TextUtils.equals(resultStatus, "8000")) {
                                        showDialog(dialogLoading);
                                    } else {
                                        // "6001"代表用户中途取消
                                        if (TextUtils.equals(resultStatus, "6001")) {
                                            showDialog(dialogCancel);
                                        } else {
                                            showDialog(dialogPayFail);
                                        }
                                    }
                                }
                                super.onPostExecute(result);
                            }
                        }.executeCompat(0);
                    } else {
                        ToastUtils.showActivityToast(WalletActivity.this, R.string.charge_fail);
                    }
                }
                break;
                case requestWechat: {
                    final String orderNo = result.getString("chargeOrderNo");
                    final int ct = result.getInt("ct");
                    // A blank prepayId means no usable WeChat order came back, and only a failure
                    // toast is shown.
                    if (StringUtils.isNotBlank(result.getString("prepayId"))) {
                        PayReq req = new PayReq();
                        req.appId = result.getString("appId");
                        req.partnerId = result.getString("partnerId");
                        req.prepayId = result.getString("prepayId");
                        req.packageValue = result.getString("packageValue");
                        req.nonceStr = result.getString("nonceStr");
                        req.timeStamp = result.getString("timeStamp");
                        req.sign = result.getString("sign");
                        IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, null);
                        msgApi.registerApp(LinkConfig.WECHAT_APP_ID);

                        // The callback is registered and the order bundle stored before sendReq,
                        // so both are in place when WeChat reports back.
                        WXPayEntryActivity.setPayCallback(wxPayCallback);
                        Bundle b = new Bundle();
                        b.putString("order_no", orderNo);
                        b.putInt("ct", ct);
                        orderBundles.put(req.prepayId, b);
                        msgApi.sendReq(req);
                    } else {
                        ToastUtils.showActivityToast(WalletActivity.this, R.string.charge_fail);

                    }
                }
                break;
                case requestQueryOrder:
                    // A missing status reads as 0 and is handled like any unfinished order.
                    int status = result.getIntWithDefault("status", 0);
                    int ct = result.getInt("ct");
                    String orderNo = result.getString("order_no");
                    // Status 4 closes the loading dialog, adds ct to the stored balance and
                    // redraws it. Any other status polls again through scheduleOrderQuery, which
                    // stops after three queries for this order number.
                    if (status == 4) {
                        if (loadingDialog4 != null && loadingDialog4.isShowing()) {
                            loadingDialog4.dismiss();
                        }
                        UserSettings.Companion.getInstance().setWalletBalance(UserSettings.Companion.getInstance().
                                getWalletBalance() + ct);
                        refreshBalance();
                    } else {
                        scheduleOrderQuery(orderNo, ct, 1500 / 3);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * -1 means no tile is highlighted; the grid tap sets it and RechargeAdapter.getView reads it.
     */
    private int selectedIndex = -1;

    private void payWithAlipay() {
        if (selectedAmount != 0) {
            showLoadingDialog();
            // The Alipay pay string comes back in the requestAlipay result handled by apiCallback.
            apiClient.chargeAlipay(requestAlipay, selectedAmount);
        } else {
            ToastUtils.showActivityToast(this, R.string.pleast_select_amount);
        }
    }

    /**
     * The public signature with a View parameter lets a layout bind this as an onClick handler.
     */
    public void goIntegralExplain(View v) {
        Intent i = new Intent(this, BrowserActivity.class);
        i.putExtra("url", getString(R.string.link_point_desc));
        i.putExtra("title", getString(R.string.integral_explain));
        startActivity(i);
    }

    public void consumeDetail(View v) {
        startActivity(new Intent(activity, BillsActivity.class));
    }

    /**
     * Draws one tile per entry of titles and pairs it with subtitles at the same index, so
     * subtitles needs at least as many entries as titles.
     */
    private class RechargeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Child views are inflated and cached only for new rows; recycled rows reuse the
            // ViewHolder stored as their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(WalletActivity.this).inflate(R.layout.ls, null);
                holder = new ViewHolder();
                holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
                holder.titleText = (CTTextView) convertView.findViewById(R.id.title);
                holder.subtitleText = (CTTextView) convertView.findViewById(R.id.subtitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleText.setText(titles[position]);
            holder.subtitleText.setText(subtitles[position]);
            // Every tile is set explicitly to either the selected or the plain style, because a
            // recycled view keeps the colors of the row it last showed.
            if (position == selectedIndex) {
                holder.container.setBackgroundResource(R.drawable.bg_recharge_amount_selected);
                holder.titleText.setTextColor(getResources().getColor(R.color.white));
                holder.subtitleText.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.container.setBackgroundResource(R.drawable.bg_recharge_amount);
                holder.titleText.setTextColor(getResources().getColor(R.color.common_text_gray_color));
                holder.subtitleText.setTextColor(getResources().getColor(R.color.text_gray));
            }

            return convertView;
        }

        class ViewHolder {
            public RelativeLayout container;
            public CTTextView titleText;
            public CTTextView subtitleText;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so analytics records each resume and pause of this screen.
        AnalyticsUtils.Instance.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.Instance.onActivityPause(this);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
            case dialogAmount:
                // Example: a tap on pos 1 puts data 30, so the dialog shows 30 and the chosen
                // payment charges 30.
                selectedAmount = args.getInt("data", 0);
                payChoiceDialog = new TripleActionDialog(this) {

                    @Override
                    protected void onCloseClick(TripleActionDialog dlg) {
                        dlg.cancel();
                    }

                    @Override
                    protected void onPrimaryClick(TripleActionDialog dlg) {
                        // Each action closes the dialog and then starts the chosen payment with
                        // the current selectedAmount.
                        dlg.cancel();
                        payWithWechat();
                    }

                    @Override
                    protected void onSecondaryClick(TripleActionDialog dlg) {
                        dlg.cancel();
                        payWithAlipay();
                    }
                };
                payChoiceDialog.setCount(selectedAmount);
                dialog = payChoiceDialog;
                break;
            case dialogReward:
                // Each AutoDismissDialog is also kept in a field; loadingDialog4 is dismissed
                // directly when an order query reports status 4.
                dialog = rewardDialog = new AutoDismissDialog(activity);
                break;
            case dialogCancel:
                dialog = cancelDialog = new AutoDismissDialog(activity);
                break;
            case dialogLoading:
                dialog = loadingDialog4 = new AutoDismissDialog(activity);
                break;
            case dialogPayFail:
                dialog = failDialog = new AutoDismissDialog(activity);
                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog, Bundle args) {
        // d is null for the amount dialog. The other cases here use d without a check and rely on
        // onCreateDialog having built them as AutoDismissDialog.
        final AutoDismissDialog d = dialog instanceof AutoDismissDialog ? (AutoDismissDialog) dialog : null;
        switch (id) {
            case dialogAmount:
                if (payChoiceDialog != null) {
                    selectedAmount = args.getInt("data", 0);
                    payChoiceDialog.setCount(selectedAmount);
                }
                break;
            case dialogReward:
                // A reward shown without args, or with a ct of 0 or less, gets no new content.
                if (args != null) {
                    int ct = args.getInt("ct");
                    if (ct > 0) {
                        View v = getLayoutInflater().inflate(R.layout.rsl, null);
                        CTTextView view = (CTTextView) v.findViewById(R.id.msg);
                        // Example: ct 20 formats the message with "20", and the span then styles
                        // everything from character 3 to the end.
                        String msg = getString(R.string.message_point_reward, ct + "");
                        SpannableString s = new SpannableString(msg);
                        s.setSpan(new TextAppearanceSpan(activity, R.style.primary), 3, msg.length(), Spannable
                                .SPAN_EXCLUSIVE_EXCLUSIVE);
                        view.setText(s);
                        d.setContent(v, 2500, null);
                    }
                }
                break;
            case dialogCancel:
                d.setContent(getLayoutInflater().inflate(R.layout.waer, null), 2500, null);
                break;
            case dialogLoading:
                d.setContent(getLayoutInflater().inflate(R.layout.rslt, null), 3000, null);
                break;
            case dialogPayFail:
                d.setContent(getLayoutInflater().inflate(R.layout.pfl, null), 2500, null);
                break;
            default:
                break;
        }
        super.onPrepareDialog(id, dialog, args);
    }

    /**
     * 每查询一次，在后台计算一次，计算3次后就不再查
     */
    public void scheduleOrderQuery(final String orderNo, final int ct, int delay) {
        // Trace for one order: the count goes from null to 1, then to 2, then to 3, and each step
        // posts a query after delay ms. A fourth call finds 3 and does nothing.
        Integer retryCount = (Integer) retryCounts.get(orderNo);
        if (retryCount == null || retryCount < 3) {
            retryCount = (retryCount == null) ? 0 : retryCount;
            retryCounts.put(orderNo, ++retryCount);
            // new Handler() binds to the calling thread's Looper, so callers need one; the query
            // then runs on that thread after delay ms.
            new Handler().postDelayed(() -> apiClient.loadOrder(requestQueryOrder, orderNo, ct), delay);
        }
    }
}
