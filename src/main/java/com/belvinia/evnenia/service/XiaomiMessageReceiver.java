package com.belvinia.evnenia.service;

import android.content.Context;

import com.belvinia.evnenia.util.PushMessageHandler;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import app.logging.Logger;

/**
 * Hands the messages Xiaomi push delivers to PushMessageHandler: a click opens the screen the
 * message names, an arrival or a pass-through message updates badges and notifications.
 */
public class XiaomiMessageReceiver extends PushMessageReceiver {

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Logger.debug("XiaomiMessageReceiver", "pass-through message");
		PushMessageHandler.getInstance().handlePushMessage(context, message, false);
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		Logger.debug("XiaomiMessageReceiver", "notification arrived");
		PushMessageHandler.getInstance().handlePushMessage(context, message, false);
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		Logger.debug("XiaomiMessageReceiver", "notification clicked");
		PushMessageHandler.getInstance().handlePushMessage(context, message, true);
	}
}
