package com.belvinia.gpns.android.service;

import com.belvinia.gpns.android.util.Logger;
import com.belvinia.gpns.android.util.ServiceUtil;

/**
 * Sends the logon; an answer that does not come in time is reported as a logon timeout.
 */
class LogonThread extends Thread {
	final PushSDKService service;

	LogonThread(PushSDKService service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			ServiceUtil.scheduleAuthTimeout();
			service.sendLogon();
		} catch (Exception e) {
			Logger.error();
		}
	}
}
