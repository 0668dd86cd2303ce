/*
 * Receives push registration results. On RESULT_REGIST it stores the reported client id and
 * registers through MsgBadgeUtil if not yet registered; RESULT_DESTORY is only logged.
 */
package com.belvinia.evnenia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.logging.Logger;
import com.belvinia.evnenia.manager.MsgBadgeUtil;

public class PushRegReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("PushRegReceiver","onReceive start run" );
		String type = intent.getStringExtra("ResultType");
		if ("RESULT_REGIST".equals(type)) {
			// result defaults to 0 when absent and is only logged.
			int result = intent.getIntExtra("result", 0);
			String RegistClientId = intent.getStringExtra("client_id");
			// The id is saved on every registration result, even when already registered, so the
			// stored id follows the latest one reported.
			MsgBadgeUtil.saveClientId(context, RegistClientId);
			if (!MsgBadgeUtil.isRegistered(context)) {
				//未注册时进行注册
				MsgBadgeUtil badgeUtil = new MsgBadgeUtil(context);
				badgeUtil.register();
			}
			Logger.info("PushRegReceiver", "register result" + result + "RegistClientId:" + RegistClientId);
		} else if ("RESULT_DESTORY".equals(type)) {
			int result = intent.getIntExtra("result", 0);
			Logger.info("PushRegReceiver", "Destory result" + result);
		}
	}

}
