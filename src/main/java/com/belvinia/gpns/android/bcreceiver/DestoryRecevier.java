/*
 * Forwards a broadcast naming a set of app packages to PushSDKService as a message with code 1011,
 * passing the package array taken from the "apps" extra as the message object.
 */
package com.belvinia.gpns.android.bcreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.belvinia.gpns.android.service.PushSDKService;
import com.belvinia.gpns.android.util.Logger;

/**
 * 接收销毁和取消注册的广播
 */
public class DestoryRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent in) {
		Logger.trace();
		String[] packageNames = in.getStringArrayExtra("apps");

		Message msg = Message.obtain();
		msg.what = 1011;
		msg.obj = packageNames;
		PushSDKService.dispatchMessage(msg);
	}

}
