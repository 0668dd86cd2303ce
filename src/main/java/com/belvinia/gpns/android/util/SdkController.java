package com.belvinia.gpns.android.util;

/**
 * Holds the listener that the connection hands pushes to (the running PushSDKService).
 */
public class SdkController {
	private static final SdkController INSTANCE = new SdkController();

	private volatile MessageListener messageListener;

	private SdkController() {
	}

	public static SdkController getInstance() {
		return INSTANCE;
	}

	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	public MessageListener getMessageListener() {
		return messageListener;
	}
}
