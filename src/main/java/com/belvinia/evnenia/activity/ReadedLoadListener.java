package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.view.PullStateListener;

/** The readed list is kept whole on the device, so there are no more pages: load-more switches off. */
class ReadedLoadListener implements PullStateListener {
	private final MsgNotificationActivity activity;

	ReadedLoadListener(MsgNotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		activity.readedListView.disableLoadMore();
	}
}
