/*
 * Posts a message with code 1009 to PushSDKService, carrying the "whoamI" extra in arg1 and the
 * "messageid" string as the object. Nothing is sent when the string is null or empty.
 */
package com.belvinia.gpns.android.bcreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.belvinia.gpns.android.service.PushSDKService;
import com.belvinia.gpns.android.util.Logger;

/**
 * 在receiver中更新数据库接收器
 */
public class UpdateDatabaseRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent in) {
		Logger.trace();
		Bundle bundle = in.getExtras();
		int whoaMI = bundle.getInt("whoamI");
		String json = in.getStringExtra("messageid");
		if (!TextUtils.isEmpty(json)) {
			Message msg = Message.obtain();
			msg.what = 1009;
			msg.arg1 = whoaMI;
			msg.obj = json;
			PushSDKService.dispatchMessage(msg);
		}
	}

}
