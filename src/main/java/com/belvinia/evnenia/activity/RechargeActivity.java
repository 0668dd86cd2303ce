/*
 * Lets the user enter a whole-number recharge amount and pay it through Alipay or WeChat, then
 * confirms the charge with the server before returning. Each pay button asks ActionLoader for an
 * order under action code 1 (Alipay) or 2 (WeChat), and the shared ApiCallback starts the matching
 * SDK payment when the order comes back. A successful payment shows the processing dialog and
 * schedules order query action 3 through scheduleOrderQuery, which limits how many queries each
 * order number gets. When a query reports status 4, the stored balance is raised by ct, ct is put
 * in the result intent and the activity finishes.
 */
package com.belvinia.evnenia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ActionLoader;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.ApiRequest;
import com.belvinia.evnenia.api.ApiResult;
import app.config.LinkConfig;
import com.belvinia.evnenia.entity.AlipayResult;
import app.network.CompatAsyncTask;
import com.belvinia.evnenia.util.SimpleTextWatcher;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.TipDialog;
import com.belvinia.evnenia.view.customfont.EditText;
import com.belvinia.evnenia.view.customfont.TextView;
import com.belvinia.evnenia.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * 充值页
 */
public class RechargeActivity extends BaseActivity {

	private InputMethodManager inputMethodManager;
	
	private EditText amountEdit;
	private TextView paymentAmountView;;
	TipDialog failDialog;
	TipDialog cancelDialog;
	TipDialog processingDialog;
	
	private ActionLoader rechargeController = new ActionLoader(this);
	
	/**
	 * Reads the locally stored balance. Only a positive value replaces the hint, so with a zero
	 * balance the layout's own hint stays.
	 */
	private void updateAmountHint() {
		float amount = ApiRequest.getBalance(activity);
		if (amount > 0) {
			amountEdit.setHint(getString(R.string.recharge_edit_hint_2, StringUtils.formatAmount(amount)));
		}
	}
	@SuppressWarnings("deprecation")
    @Override
	protected void applyStatusBarTint(FrameLayout parent, int insetTop) {
		super.applyStatusBarTint(parent, insetTop);
		View  title = findViewById(R.id.title_bar);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
		params.height += insetTop;
		title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + insetTop, title.getPaddingRight(), title.getPaddingBottom());
		title.setLayoutParams(params);
	}
	
	/**
	 * Number of queries scheduled so far, keyed by order number. Entries are only ever added or
	 * raised here, never removed.
	 */
	private HashMap<String, Integer> retryCounts = new HashMap<String, Integer>();
	/**
	 * Schedules one query of the order (action 3) after delayMills, at most three times per order
	 * number. The first call stores 1, the second 2 and the third 3; a fourth call finds 3 and
	 * does nothing, which ends the polling loop in the callback. The Handler posts to the calling
	 * thread's looper.
	 */
	public void scheduleOrderQuery(final String orderNo, final int ct, int delayMills) {
		Integer count = retryCounts.get(orderNo);
		if(count == null || count.intValue() < 3) {
			if(count == null) {
				count = 0;
			}
			retryCounts.put(orderNo, count + 1);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					rechargeController.queryOrder(3, orderNo, ct);
				}
			}, delayMills);
		}
	}
	
    /**
     * Trims the input and parses it as an int. Action code 1 routes the order reply to the Alipay
     * branch of the callback, and an empty field only shows a toast.
     */
    public void aliPay(View view) {
		String amount = StringUtils.trimWhitespace(amountEdit.getText().toString());
		if (StringUtils.isNotEmpty(amount)) {
			int totalFee = Integer.parseInt(amount);
			showLoadingDialog();
			rechargeController.requestAlipayOrder(1, totalFee);
		} else {
			ToastUtils.show(this, R.string.toast_wallet_recharge_null_input);
		}
    }
    
    /**
     * Focuses the amount field and asks the input method to show the keyboard for it.
     */
    public void onClickEdit(View view) {
    	amountEdit.requestFocus();
    	inputMethodManager.showSoftInput(amountEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	statusBarTint = true;
	super.onCreate(savedInstanceState);
	setContentView(R.layout.recharge);
	inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	amountEdit = (EditText) findViewById(R.id.edit);
	updateAmountHint();
	paymentAmountView = (TextView) findViewById(R.id.tv_payment_amount);
	// Filters each edit. A lone 0 is removed, so typing 0 into an empty field leaves it empty, and
	// a non-digit last character is removed, so "12a" becomes "12". The current text is then
	// mirrored into the payment amount view, which is cleared when the field is empty.
	amountEdit.addTextChangedListener(new SimpleTextWatcher(){
		    @Override
		    public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
				    if (s.length() == 1 && s.toString().equals("0")) {
						s.delete(s.length() - 1, s.length());
				    } else if (!StringUtils.isNumeric(s.charAt(s.length() - 1) + "")) {//只能为0-9的数字
						s.delete(s.length() - 1, s.length());
				    }
				}
				super.afterTextChanged(s);
			if(StringUtils.isEmpty(amountEdit.getText().toString())){
				paymentAmountView.setText("");
			}else{
				paymentAmountView.setText(amountEdit.getText());
			}
			}
		});
	
	// One callback serves all three action codes. The bundles map links a WeChat prepay id to the
	// order number and ct that the later status query needs.
	rechargeController.setCallback(new ApiCallback() {
	    	HashMap<String, Bundle> bundles = new HashMap<String, Bundle>();
	    	
			@Override
			public <T> void onSuccess(final int currentAction, ApiResult<T> result) {
				dismissLoadingDialog();
				switch (currentAction) {
				case 1:{//支付宝
				    final String payInfo = result.getString("payInfo");
				    final String orderNo = result.getString("chargeOrderNo");
				    final int ct = result.getInt("ct");
				    if (StringUtils.isNotEmpty(payInfo)) {
						// PayTask.pay blocks until the Alipay flow ends, so it runs in
						// doInBackground. The returned status is handled in onPostExecute.
						new CompatAsyncTask<Integer, Integer, AlipayResult>() {

						    @Override
						    protected AlipayResult doInBackground(Integer... params) {
						    	PayTask payTask = new PayTask(RechargeActivity.this);
						    	String pay = payTask.pay(payInfo);
						    	return new AlipayResult(pay);
						    }

							@Override
							protected void onPostExecute(AlipayResult result) {
								String resultStatus = result.getResultStatus();
								if (TextUtils.equals(resultStatus, "9000")) { // 9000代表充值成功
									showDialog(3);//显示融注中
									// Only this branch starts polling. The pending-confirmation
									// branch below shows the processing dialog without scheduling
									// a query.
									scheduleOrderQuery(orderNo, ct, 500);
								} else if (TextUtils.equals(resultStatus, "8000")) {//"8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
									showDialog(3);//显示融注中
								} else if (TextUtils.equals(resultStatus, "6001")) {//用户中途取消
									showDialog(5);//显示取消
								} else {//支付失败
									showDialog(2);//显示失败
								}
								super.onPostExecute(result);
							}
						    
						}.executeCompat(new Integer[] { 0 });
				    } else {
						ToastUtils.show(RechargeActivity.this, R.string.toast_wallet_recharge_get_order_fail);
				    }
				}
					break;
				case 2: {// 微信
				    final String orderNo = result.getString("chargeOrderNo");
				    final int ct = result.getInt("ct");
				    String prepayId = result.getString("prepayId");
				    if(StringUtils.isNotEmpty(prepayId)) {//prepayId不为空
						PayReq request = new PayReq();
				    	request.appId = result.getString("appId");
				    	request.partnerId = result.getString("partnerId");
				    	request.prepayId= result.getString("prepayId");
				    	request.packageValue = result.getString("packageValue");
				    	request.nonceStr= result.getString("nonceStr");
				    	request.timeStamp= result.getString("timeStamp");
				    	request.sign= result.getString("sign");
				    	
						// Builds the pay request from the server's signed fields and registers a
						// callback with WXPayEntryActivity. The order number and ct are stored
						// under the prepay id, and only then is the request sent.
						IWXAPI weixinApi = WXAPIFactory.createWXAPI(activity, null);
						weixinApi.registerApp(LinkConfig.WECHAT_APP_ID);
						WXPayEntryActivity.WxPayCallback listener = new WXPayEntryActivity.WxPayCallback() {

							@Override
							public void onSuccess(String orderId) {
								showDialog(3); // 显示融资中
								// The id received here is looked up in bundles, which is keyed by
								// prepay id. If no bundle matches, no query is scheduled.
								Bundle bundle = bundles.get(orderId);
								if(bundle != null) {
									String orderNo = bundle.getString("order_no", "");
							    	int ct = bundle.getInt("ct");
									scheduleOrderQuery(orderNo, ct, 500); // 查询结果
								}
								
							}
							
							@Override
							public void onFail(String orderId) {
								showDialog(2); // 显示失败
							}

							@Override
							public void onCancel(String orderId) {
								showDialog(5); // 显示取消
							}
						};
						 WXPayEntryActivity.setPayCallback(listener);
						 Bundle pi = new Bundle();
						 pi.putString("order_no", orderNo);
						 pi.putInt("ct", ct);
						 bundles.put(request.prepayId, pi);
						 weixinApi.sendReq(request);
				    } else {
						ToastUtils.show(RechargeActivity.this, R.string.toast_wallet_recharge_get_order_fail);
				    }
				}
					break;
				case 3: // 查询充值结果
				    // Status 4 counts as success. Any other status, including the default 0 when
				    // the field is missing, schedules another query, still subject to the limit of
				    // three per order.
				    int status = result.getInt("status", 0);
				    int ct = result.getInt("ct");
				    String ono = result.getString("order_no");
				    if(status == 4) { // 充值成功
						if (processingDialog != null && processingDialog.isShowing()) {
						    processingDialog.dismiss();
						}
						// Adds the charged amount to the cached balance; for example, a stored
						// 10.5 plus a ct of 20 becomes 30.5. This lets the hint and the caller see
						// the new balance without another request.
						float amount = ApiRequest.getBalance(activity);
						amount = amount + ct;
						ApiRequest.setBalance(activity, amount);
						updateAmountHint();
						Intent data = new Intent();
						data.putExtra("ct", ct);
						setResult(RESULT_OK, data);
						finish();
				    } else {
						scheduleOrderQuery(ono, ct, 500); // 500毫秒后再查一次
				    }
				    break;
				}
			}
			
			@Override
			public <T> void onFailure(int currentAction, ApiResult<T> result) {
			    dismissLoadingDialog();
				// Only the order requests (1 and 2) report errors. handleSpecialCode gets the code
				// first, and otherwise a toast shows the server message. A failed query (3) shows
				// nothing and schedules no further query.
				switch (currentAction) {
				case 1: //支付宝
				case 2: // 微信
					if (!handleSpecialCode(RechargeActivity.this, result.getCode())) {
						ToastUtils.show(RechargeActivity.this,result.getMessage());
					}
					break;
				}
			}
		});
	    }
    
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case 2:
			failDialog = new TipDialog(activity);
			dialog = failDialog;
			break;
		case 3:
			processingDialog = new TipDialog(activity);
			dialog = processingDialog;
			break;
		case 5:
			cancelDialog = new TipDialog(activity);
			dialog = cancelDialog;
			break;

		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		TipDialog tipDialog = null;
		if (dialog instanceof TipDialog) {
			tipDialog = (TipDialog) dialog;
		}
		switch (id) {
		case 2: {
			View failView = getLayoutInflater().inflate(R.layout.rechange_fail,
					null);
			tipDialog.setTipView(failView, 2500, null);
		}
			break;
		case 3: {
			View processingView = getLayoutInflater().inflate(
					R.layout.rechange_ing, null);
			tipDialog.setTipView(processingView, 3000, null);
		}
			break;
		case 5: {
			View cancelView = getLayoutInflater().inflate(R.layout.rechange_cancle,
					null);
			tipDialog.setTipView(cancelView, 2500, null);
		}
			break;
		}
		super.onPrepareDialog(id, dialog, args);
	}
	
	/**
	 * Checks that the WeChat app is installed and supports payment before reading the amount; if
	 * either check fails, only a toast is shown. Action code 2 routes the order reply to the
	 * WeChat branch.
	 */
	public void winxinPay(View view) { //微信
		IWXAPI weixinApi = WXAPIFactory.createWXAPI(activity, null);
		weixinApi.registerApp(LinkConfig.WECHAT_APP_ID);
		if(!weixinApi.isWXAppInstalled()) {
			ToastUtils.show(activity, R.string.toast_wallet_recharge_winxin_not_installed);
			return;
		}
		
		if(weixinApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
			ToastUtils.show(activity, R.string.toast_wallet_recharge_winxin_api_too_low);
			return;
		}
		
		String amount = StringUtils.trimWhitespace(amountEdit.getText().toString());
		if (StringUtils.isNotEmpty(amount)) {
			int totalFee = Integer.parseInt(amount);
			showLoadingDialog();
			rechargeController.requestWeixinOrder(2, totalFee);
		} else {
			ToastUtils.show(this, R.string.toast_wallet_recharge_null_input);
		}
		
	}

	
}
