package com.belvinia.gpns.android.service;

import com.belvinia.gpns.android.util.Logger;

/**
 * Sends the next queued registration (registrationKey is the app key it was queued for).
 */
class RegisterThread extends Thread {
	final PushSDKService service;
	final String registrationKey;

	RegisterThread(PushSDKService service, String registrationKey) {
		this.service = service;
		this.registrationKey = registrationKey;
	}

	@Override
	public void run() {
		try {
			service.retryRegister();
		} catch (Exception e) {
			Logger.error();
		}
	}
}
