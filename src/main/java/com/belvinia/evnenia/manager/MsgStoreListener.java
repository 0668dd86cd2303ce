package com.belvinia.evnenia.manager;

/**
 * Told when another part of the app (the push service) has saved new notifications to the
 * MessageStore.
 */
public interface MsgStoreListener {
	void onStoreChanged();
}
