package com.belvinia.evnenia.view;

/**
 * Told by a pull list when it is scrolled to its end and may load more.
 */
public interface PullStateListener {
	void onLoadMore();
}
