/*
 * Handles push callbacks: an invalid-token callback schedules a TokenRetryTask on a new Timer
 * after retryDelay milliseconds, and each received message is logged and handed to a new
 * MessageHandlerThread.
 */
package com.belvinia.evnenia.service;

import android.content.Context;
import android.util.Log;

import com.belvinia.evnenia.api.TokenRefresher;
import com.belvinia.im.receiver.PushReceiver;

import java.util.Timer;

public class PushMessageReceiver extends PushReceiver {

	public static int retryDelay = 10;

	@Override
	public void invalidToken(Context context) {
		Log.i("PushMessageReceiver", "invalidToken");
		super.invalidToken(context);
		final TokenRefresher tokenRefresher = new TokenRefresher(context);
		TokenRetryTask retryTask = new TokenRetryTask(this, tokenRefresher);
		Timer timer = new Timer();
		// retryDelay is read on each call, so changing the static value affects only later
		// retries; each call creates its own Timer.
		timer.schedule(retryTask, retryDelay);
	}

	@Override
	public void receiveMsg(String data, Context context) {
		super.receiveMsg(data, context);
		Log.i("PushMessageReceiver", "msg=" + data);
		new MessageHandlerThread(this, data).start();
	}
}
