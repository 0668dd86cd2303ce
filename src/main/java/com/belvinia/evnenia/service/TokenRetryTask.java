package com.belvinia.evnenia.service;

import android.util.Log;

import com.belvinia.evnenia.api.TokenRefresher;

import java.util.TimerTask;

/**
 * Runs once on the timer PushMessageReceiver.invalidToken sets: gives the IM client the current
 * login's token.
 */
class TokenRetryTask extends TimerTask {
	final PushMessageReceiver receiver;
	final TokenRefresher tokenRefresher;

	TokenRetryTask(PushMessageReceiver receiver, TokenRefresher tokenRefresher) {
		this.receiver = receiver;
		this.tokenRefresher = tokenRefresher;
	}

	@Override
	public void run() {
		boolean refreshed = tokenRefresher.refresh();
		Log.i("PushMessageReceiver", "token refreshed=" + refreshed);
	}
}
