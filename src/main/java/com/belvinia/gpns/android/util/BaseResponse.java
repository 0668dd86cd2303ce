package com.belvinia.gpns.android.util;

/**
 * A line the push server sends: a reply carries the requestId of its request, a push carries
 * command RequestPacket.PUSH; a refusal carries an error.
 */
public class BaseResponse {
	private int command;
	private String requestId;
	private ErrorCode error;

	public int getCommand() {
		return command;
	}

	public String getRequestId() {
		return requestId;
	}

	public ErrorCode getError() {
		return error;
	}
}
