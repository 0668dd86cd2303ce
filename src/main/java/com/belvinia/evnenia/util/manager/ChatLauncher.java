/*
 * Opens a chat with another user after checking whether it costs anything. startChat asks ChatApi
 * for the chat condition under request id 12; a positive price ct shows a payment dialog whose
 * confirmation asks BillsApi to unlock the chat under id 13, and a successful unlock opens
 * ChatActivity. Both APIs report back to this same object, so the request id alone routes each
 * reply in the two callback methods, and startChat must set the user before either callback runs.
 * A billing failure leads to an insufficient-balance dialog with a new price, a wallet dialog, or
 * a toast.
 */
package com.belvinia.evnenia.util.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.chat.db.MessageDb;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.ChatActivity;
import com.belvinia.evnenia.activity.WalletActivity;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.BillsApi;
import com.belvinia.evnenia.api.ChatApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.view.dialog.CheckConfirmDialog;
import com.belvinia.evnenia.view.dialog.LoadingDialog;

/**
 * 获取聊天连接，并进行聊天相关的费用收取等。
 */
public class ChatLauncher implements ResultCallback {
	private Context context;
	private ChatApi chatApi;
	private BillsApi billsApi;
	private User user;
	private LoadingDialog loadingDialog;
	/**
	 * This optional image path is passed on to ChatActivity; when it is non-empty, the launching
	 * context is finished after the chat opens, so that context must then be an Activity.
	 */
	private String imagePath;

	public ChatLauncher(Context context) {
		this.context = context;
		initApis();
	}

	public ChatLauncher(Context context, String imgPath) {
		this.context = context;
		this.imagePath = imgPath;
		initApis();
	}

	private void dismissLoading() {
		if (loadingDialog == null)
			return;
		loadingDialog.dismiss();
	}

	/**
	 * This runs after a successful unlock; the user's price is reset to 0 before the activity
	 * starts.
	 */
	private void openChat() {
		Intent iChat = new Intent(context, ChatActivity.class);
		iChat.putExtra("user", user);
		iChat.putExtra("imgPath", imagePath);
		iChat.putExtra("isFromPersonCenter", true);
		user.setCt(0);
		context.startActivity(iChat);
		if (!TextUtils.isEmpty(imagePath)) {
			((Activity)context).finish();
		}
	}

	
	private void initApis() {
		chatApi = new ChatApi(context);
		billsApi = new BillsApi(context);
        // Both APIs report to this object, which is why the callbacks switch on the request id.
        chatApi.setListener(this);
        billsApi.setListener(this);
	}
	
	private void requestChatUnlock() {
		// Request id 13 marks the unlock call, and the current price ct is sent along with the
		// user's jid.
		billsApi.loadBills(13, user.getJid(), user.getCt());
	}
	
	private void showWalletDialog() {
		CheckConfirmDialog dialog = new CheckConfirmDialog(context) {
			@Override
			protected void onNegativeClick(CheckConfirmDialog dlg) {
				dlg.dismiss();
				super.onNegativeClick(dlg);
			}
			
			@Override
			protected void onPositiveClick(CheckConfirmDialog dlg) {

				// Confirming opens WalletActivity; the chat is not retried afterwards.
				ChatLauncher.this.context.startActivity(new Intent(ChatLauncher.this.context, WalletActivity.class));
				dlg.dismiss();
				super.onPositiveClick(dlg);
			}
		};
		dialog.setTitle(R.string.wallet_balance_insufficient_title);
		dialog.setMessage(R.string.wallet_balance_insufficient_message);
		dialog.setPositiveText(R.string.wallet_charge);
		dialog.setNegativeText(R.string.cancel);
		dialog.show();
	}

	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.show();
	}
	
	private void showPaymentRequired() {
		
		// The price shown is the user's ct, set either from the condition reply or from a failed
		// unlock.
		String moneyDesc = "" + user.getCt();
		
		CheckConfirmDialog dialog = new CheckConfirmDialog(context){
			@Override
			protected void onNegativeClick(CheckConfirmDialog dlg) {
				dlg.dismiss();
				super.onNegativeClick(dlg);
			}
			
			@Override
			protected void onPositiveClick(CheckConfirmDialog dlg) {
				requestChatUnlock();
				dlg.dismiss();
				super.onPositiveClick(dlg);
			}
		};
		dialog.setTitle(context.getString(R.string.confirm_chat, moneyDesc));
		dialog.setMessage(R.string.chat_description);
		dialog.setPositiveText(R.string.pay);
		dialog.setNegativeText(R.string.cancel);
		dialog.show();
	}
	
	private void showInsufficientDialog() {
		String moneyDesc = "" + user.getCt();
		CheckConfirmDialog dialog = new CheckConfirmDialog(context) {
			@Override
			protected void onNegativeClick(CheckConfirmDialog dlg) {
				dlg.dismiss();
				super.onNegativeClick(dlg);
			}
			
			@Override
			protected void onPositiveClick(CheckConfirmDialog dlg) {
				// Confirming retries the unlock with the price parsed from the last failure.
				requestChatUnlock();
				dlg.dismiss();
				super.onPositiveClick(dlg);
			}
		};
		
		dialog.setTitle(context.getString(R.string.balance_insufficent, moneyDesc));
		dialog.setMessage(context.getString(R.string.need_bean_to_chat, moneyDesc));
		dialog.setPositiveText(R.string.pay);
		dialog.setNegativeText(R.string.cancel);
		dialog.show();
	
	}
	
	
	public void startChat(User user) {
		this.user = user;
		MessageDb.logTrace("talkWith");
		// The loading dialog is dismissed only in the id 12 callbacks; the unlock request does not
		// show it.
		showLoading();
		chatApi.loadChatCondition(12, user.getJid());
	}

	@Override
	public void onReturnFailResult(int id, ApiResponse apiResponse) {
		// For failures, the value from getTotal() is used as the error code.
		int errorCode = apiResponse.getTotal();
		switch (id) {
		case 12:
			dismissLoading();
			ToastUtils.showCachedToast(context, R.string.get_chat_error);
			break;
		case 13:
			// For 25017, the response message must be a number; it becomes the new price shown in
			// the insufficient-balance dialog, and if it cannot be parsed the failure is dropped
			// without any message.
			if (errorCode == 25017) {
				try {
					int ct = Integer.parseInt(apiResponse.getMessage());
					user.setCt(ct);
					showInsufficientDialog();
				} catch (Exception e) {
					return;
				}
			} else if (errorCode == 25025) {
				// 25025 leads to the wallet top-up dialog.
				showWalletDialog();
			} else {
				ToastUtils.showCachedMessage(context, apiResponse.getMessage());
			}
			break;
		}
	}

	@Override
	public void onReturnSucceedResult(int id, ApiResponse apiResponse) {
		switch (id) {
		case 12:
			dismissLoading();
			int ct = apiResponse.getInt("ct");
			user.setCt(ct);
			// A price of 0 or less opens the chat directly with the same extras as openChat, but
			// without resetting ct.
			if (ct > 0) {
				showPaymentRequired();
			} else {
				MessageDb.logTrace("onReturnSucceedResult");
				Intent i = new Intent(context, ChatActivity.class);
				i.putExtra("user", user);
				i.putExtra("imgPath", imagePath);
				i.putExtra("isFromPersonCenter", true);
				context.startActivity(i);
				if (!TextUtils.isEmpty(imagePath)) {
					((Activity)context).finish();
				}
			}
			break;
		case 13:
			openChat();
			break;			
		}
	}
}
