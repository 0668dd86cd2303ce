/*
 * Sends the "client_id" and "packetName" extras to PushSDKService as a two-element array in a
 * message with code 1007, with the client id first.
 */
package com.belvinia.gpns.android.bcreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.belvinia.gpns.android.service.PushSDKService;
import com.belvinia.gpns.android.util.Logger;

/**
 * 更新应用偏好设置信息的接收器
 */
public class UpdatePreferenceRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent in) {
		Logger.trace();
		String clientId = in.getStringExtra("client_id");
		String packageName = in.getStringExtra("packetName");
		Message msg = Message.obtain();
		msg.what = 1007;
		msg.obj = new String[] { clientId, packageName };
		PushSDKService.dispatchMessage(msg);
	}

}
