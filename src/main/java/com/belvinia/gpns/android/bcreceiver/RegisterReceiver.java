/*
 * Passes register and unregister requests to PushSDKService. In both cases the message object is a
 * two-element array, with the identifier first and the package name second, and the package is
 * taken from the PendingIntent sent in the "app" extra.
 */
package com.belvinia.gpns.android.bcreceiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.belvinia.gpns.android.service.PushSDKService;
import com.belvinia.gpns.android.util.Logger;

/**
 * 接收注册和取消注册的广播
 */
public class RegisterReceiver extends BroadcastReceiver {
	private final String tag = "RegisterReceiver";

	@Override
	public void onReceive(Context context, Intent in) {
		Message msg = Message.obtain();
		String appId = in.getStringExtra("app_id");
		// getTargetPackage gives the package of the app that created the PendingIntent, which
		// identifies the requesting app.
		PendingIntent pIntent = in.getParcelableExtra("app");
		String action = in.getAction();
		if ("com.belvinia.gpns.android.intent.register".equals(action)) {
			Logger.trace();
			msg.what = 1006;
			msg.obj = new String[] { appId, pIntent.getTargetPackage() };
			PushSDKService.dispatchMessage(msg);
		} else if ("com.belvinia.gpns.android.intent.destory".equals(action)) {
			Logger.trace();
			msg.what = 1010;
			String packageName = pIntent.getTargetPackage();
			String clientId = in.getStringExtra("client_id");
			msg.obj = new String[] { clientId, packageName };
			PushSDKService.dispatchMessage(msg);
		}
	}

}
