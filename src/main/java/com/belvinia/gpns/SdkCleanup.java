package com.belvinia.gpns;

import com.belvinia.gpns.android.b.ConnectionManager;
import com.belvinia.gpns.android.util.SdkController;

/**
 * Lets go of what the push SDK holds when its service ends: the connection and the listener.
 */
public class SdkCleanup {

	public static void cleanup() {
		ConnectionManager.getInstance().disconnect();
		SdkController.getInstance().setMessageListener(null);
	}
}
