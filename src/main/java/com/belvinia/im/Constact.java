/*
 * Shared string constants: action names for received messages and client state changes, an intent
 * data key, and service process-name suffixes.
 */
package com.belvinia.im;

public class Constact {

	public static final String ACTION_RECEVIER_MSG = "com.belvinia.im.receiver.msg";
	public static final String ACTION_CLIENT_STATE_CHANGE = "com.belvinia.im.state.change";

	public static final String SDK_INTENT_NAME = "intentData";

	public static String PROGRESS_NAME_SERVICE = ":IMService";
	public static String PROGRESS_NAME_DAEMON_SERVICE = ":IMDaemonService";

}
