/*
 * Sends a single HEARTBEAT request for each start call and watches for its reply: the request id
 * is kept in awaited, a matching reply clears it, and a timer restarts the logon if it is still
 * set after 30 seconds.
 */
package com.belvinia.gpns.android.c;

import com.belvinia.gpns.android.b.ConnectionManager;
import com.belvinia.gpns.android.service.PushSDKService;
import com.belvinia.gpns.android.util.BaseResponse;
import com.belvinia.gpns.android.util.MessageListener;
import com.belvinia.gpns.android.util.RequestPacket;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One heartbeat per start: a HEARTBEAT packet the server answers. No connection, or no answer
 * within 30 s, restarts the logon.
 */
public class Heartbeat implements MessageListener {
	private static final long REPLY_TIMEOUT_MS = 30 * 1000;

	/**
	 * A daemon timer thread, so scheduled checks never keep the process from exiting; one timer
	 * serves every start.
	 */
	private final Timer timer = new Timer("gpns-heartbeat", true);
	private volatile String awaited;

	public void start() {
		ConnectionManager connection = ConnectionManager.getInstance();
		if (!connection.isConnected()) {
			PushSDKService.restartLogon();
			return;
		}
		RequestPacket beat = new RequestPacket();
		beat.setCommand(RequestPacket.HEARTBEAT);
		final String requestId = beat.getRequestId();
		// Set before sending so that even an immediate reply matches; a later start overwrites it,
		// which makes any earlier timeout a no-op.
		awaited = requestId;
		connection.send(beat, this, "heartbeat");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (requestId.equals(awaited)) {
					awaited = null;
					PushSDKService.restartLogon();
				}
			}
		}, REPLY_TIMEOUT_MS);
	}

	@Override
	public Boolean onPush(BaseResponse value) {
		return null;
	}

	@Override
	public Boolean onResult(BaseResponse value, String token) {
		if (value != null && value.getRequestId() != null && value.getRequestId().equals(awaited)) {
			awaited = null;
		}
		return null;
	}
}
