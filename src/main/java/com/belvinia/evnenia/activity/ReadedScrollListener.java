/*
 * Scroll listener for the readed list.
 */
package com.belvinia.evnenia.activity;

import android.widget.AbsListView;

/** Scrolling the readed list shows or hides the back-to-top button. */
class ReadedScrollListener implements AbsListView.OnScrollListener {
	private final MsgNotificationActivity activity;

	ReadedScrollListener(MsgNotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Runs on every scroll callback, whatever the positions are; the activity decides whether
		// the button shows.
		activity.updateBackTopVisibility();
	}
}
