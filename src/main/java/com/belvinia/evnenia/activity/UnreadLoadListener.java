package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.view.PullStateListener;

/** The unread list is kept whole on the device, so there are no more pages: load-more switches off. */
class UnreadLoadListener implements PullStateListener {
	private final MsgNotificationActivity activity;

	UnreadLoadListener(MsgNotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		activity.unreadListView.disableLoadMore();
	}
}
