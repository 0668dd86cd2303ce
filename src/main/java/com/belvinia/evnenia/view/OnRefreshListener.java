package com.belvinia.evnenia.view;

/**
 * Told by PullRefreshListView when a pull (or startRefresh) asks for fresh data.
 */
public interface OnRefreshListener {
	void onRefresh();
}
