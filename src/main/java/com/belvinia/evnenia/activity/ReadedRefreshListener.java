package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.view.OnRefreshListener;

/** Pulling the readed list reloads it from the store. */
class ReadedRefreshListener implements OnRefreshListener {
	private final MsgNotificationActivity activity;

	ReadedRefreshListener(MsgNotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.notificationStore.loadReaded();
	}
}
