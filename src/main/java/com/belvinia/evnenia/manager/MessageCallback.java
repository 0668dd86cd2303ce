package com.belvinia.evnenia.manager;

import com.belvinia.evnenia.entity.MsgNotification;

import java.util.List;

/**
 * Told by MessageStore, on the main thread, when a notification list it was asked for has been
 * read from the store.
 */
public interface MessageCallback {
	void onUnreadLoaded(List<MsgNotification> list);

	void onReadedLoaded(List<MsgNotification> list);
}
