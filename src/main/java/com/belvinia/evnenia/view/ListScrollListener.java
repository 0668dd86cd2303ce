package com.belvinia.evnenia.view;

import android.widget.AbsListView;

/**
 * Scroll listener of PullRefreshListView's inner list: passes events on to the owner's listener
 * and starts loading more when the last row shows.
 */
final class ListScrollListener implements AbsListView.OnScrollListener {
	private final PullRefreshListView owner;

	ListScrollListener(PullRefreshListView owner) {
		this.owner = owner;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (owner.scrollListener != null) {
			owner.scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (owner.scrollListener != null) {
			owner.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (visibleItemCount > 0 && totalItemCount > visibleItemCount
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			owner.listView.onReachBottom();
		}
	}
}
