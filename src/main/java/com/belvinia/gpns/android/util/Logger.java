package com.belvinia.gpns.android.util;

import android.util.Log;

/**
 * The push SDK's log: each call writes where it was called from (class, method, line).
 */
public class Logger {
	private static final String TAG = "gpns";

	/** Logs the calling place at debug level. */
	public static void trace() {
		Log.d(TAG, caller());
	}

	/** Logs the calling place at error level. */
	public static void error() {
		Log.e(TAG, caller());
	}

	private static String caller() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		StackTraceElement at = stack[Math.min(2, stack.length - 1)];
		return at.getClassName() + "." + at.getMethodName() + ":" + at.getLineNumber();
	}
}
