package com.belvinia.gpns.android.util;

import java.util.UUID;

/**
 * A request to the push server, sent as one JSON object per line. Each has its own requestId,
 * which the server's reply carries back.
 */
public class RequestPacket {
	public static final int LOGON = 1;
	public static final int REGISTER = 2;
	public static final int HEARTBEAT = 3;
	/** Confirms a push by its messageId. */
	public static final int ACK = 4;
	/** Sent after a logon: the server starts pushing to this connection. */
	public static final int ACTIVE = 12;
	/** A push from the server. */
	public static final int PUSH = 20;

	private int command;
	private String requestId = UUID.randomUUID().toString();
	private String messageId;

	public void setCommand(int command) {
		this.command = command;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
