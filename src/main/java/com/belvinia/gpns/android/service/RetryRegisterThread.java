package com.belvinia.gpns.android.service;

/**
 * A registration waits for the logon: starts one when none is under way. The queued
 * registrations are sent once the logon succeeds.
 */
class RetryRegisterThread extends Thread {
	final PushSDKService service;
	final String registrationKey;

	RetryRegisterThread(PushSDKService service, String registrationKey) {
		this.service = service;
		this.registrationKey = registrationKey;
	}

	@Override
	public void run() {
		if (PushSDKService.logonState == 0) {
			service.startLogonThread();
		}
	}
}
