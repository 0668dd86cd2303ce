package com.belvinia.gpns.android.service;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the push service's messages (1000-1011) on the main thread.
 */
abstract class PushHandler extends Handler {

	PushHandler() {
		super(Looper.getMainLooper());
	}
}
