/*
 * Turns each recognised push broadcast action into a message for PushSDKService, one fixed code
 * per action, so timer and system broadcasts reach the service's single dispatch path. An action
 * that matches none of the listed strings sends nothing.
 */
package com.belvinia.gpns.android.bcreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.belvinia.gpns.android.service.PushSDKService;
import com.belvinia.gpns.android.util.Logger;

/**
 * 系统自定义广播接收器
 */
public class PushSDKRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent in) {

		// Actions are compared with the constant on the left, so a broadcast without an action
		// simply matches nothing.
		String action = in.getAction();

		if ("com.belvinia.gpns.android.intent.action.HEARTBEAT_CHECK".equals(action)) {

			Logger.trace();

			Message msg = Message.obtain();
			msg.what = 1000;
			PushSDKService.dispatchMessage(msg);

		} else if ("com.belvinia.gpns.android.intent.DELAYREGIST".equals(action)) {

			Logger.trace();

			Message msg = Message.obtain();
			msg.what = 1008;
			PushSDKService.dispatchMessage(msg);

		} else if ("com.belvinia.gpns.android.intent.SDKWORKINGCHECK".equals(action)) {

			Logger.trace();

			Message msg = Message.obtain();
			msg.what = 1004;
			PushSDKService.dispatchMessage(msg);

		} else if ("com.belvinia.gpns.android.intent.action.LOGON".equals(action)) {

			Logger.trace();

			Message msg = Message.obtain();
			msg.what = 1002;
			PushSDKService.dispatchMessage(msg);

		} else if ("com.belvinia.gpns.android.intent.DELAYREGIST".equals(action)) {

			Logger.trace();

			Message msg = Message.obtain();
			msg.what = 1008;
			PushSDKService.dispatchMessage(msg);

		} else if ("com.belvinia.gpns.android.intent.LOGONTIMEOUT".equals(action)) {

			Logger.trace();

			Message msg = Message.obtain();
			msg.what = 1003;
			// This is the only message here that carries an argument, arg1 = 4, alongside its
			// code.
			msg.arg1 = 4;
			PushSDKService.dispatchMessage(msg);
		}

	}

}
