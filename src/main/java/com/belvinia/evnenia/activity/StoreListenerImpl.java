package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.manager.MsgStoreListener;

/** New notifications were saved by the push service: the unread list is reloaded. */
class StoreListenerImpl implements MsgStoreListener {
	private final MsgNotificationActivity activity;

	StoreListenerImpl(MsgNotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStoreChanged() {
		if (activity.unreadListView != null && !activity.isFinishing()) {
			activity.unreadListView.startRefresh();
		}
	}
}
