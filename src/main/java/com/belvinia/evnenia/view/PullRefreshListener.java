package com.belvinia.evnenia.view;

/**
 * Told by PullDownListView when a pull (or startRefresh) asks for fresh data.
 */
public interface PullRefreshListener {
	void onRefresh();
}
