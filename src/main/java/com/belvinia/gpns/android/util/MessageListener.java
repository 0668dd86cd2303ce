package com.belvinia.gpns.android.util;

/**
 * Receives what the push server sends: pushes, and the reply to a request sent with this
 * listener and a token naming the request.
 */
public interface MessageListener {
	Boolean onPush(BaseResponse value);

	Boolean onResult(BaseResponse value, String token);
}
