package com.belvinia.gpns.android.util;

/**
 * The error of a refused request, as the push server gives it ({"code": 401}).
 */
public class ErrorCode {
	private int code;

	public int getCode() {
		return code;
	}
}
