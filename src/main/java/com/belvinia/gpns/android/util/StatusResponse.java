package com.belvinia.gpns.android.util;

/**
 * A reply with its outcome.
 */
public class StatusResponse extends BaseResponse {
	private ResultStatus status;

	public ResultStatus getStatus() {
		return status;
	}
}
