package com.belvinia.evnenia.service;

import android.util.Log;

import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.api.SettingApi;
import com.belvinia.evnenia.util.PushMessageHandler;

import app.evnenia.notify.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one IM message off the main thread. Its content is a chat message's JSON (the form
 * entity.Message.parseJson reads); it is stored and notified as a pushed chat message is.
 */
class MessageHandlerThread extends Thread {
	final PushMessageReceiver receiver;
	final String data;

	MessageHandlerThread(PushMessageReceiver receiver, String data) {
		this.receiver = receiver;
		this.data = data;
	}

	@Override
	public void run() {
		try {
			JSONObject json = new JSONObject(data);
			PushMessageHandler.getInstance().showMessageNotification(EvneNiaApp.appContext, json);
			if (SettingApi.getPushRing(EvneNiaApp.appContext)) {
				NotificationHelper.getInstance().playRingtone();
			}
		} catch (JSONException e) {
			Log.i("PushMessageReceiver", "not a message: " + data);
		}
	}
}
