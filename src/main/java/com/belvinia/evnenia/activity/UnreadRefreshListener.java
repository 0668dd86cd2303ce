package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.view.OnRefreshListener;

/** Pulling the unread list reloads it from the store. */
class UnreadRefreshListener implements OnRefreshListener {
	private final MsgNotificationActivity activity;

	UnreadRefreshListener(MsgNotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.notificationStore.loadUnread();
	}
}
