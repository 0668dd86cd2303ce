/*
 * Hides the soft keyboard as soon as the user starts dragging the contact list with a finger.
 * Flings and idle states leave it open, and scroll positions are ignored.
 */
package com.belvinia.evnenia.activity;

import android.widget.AbsListView;

/** Dragging the list closes the keyboard. */
class ContactScrollListener implements AbsListView.OnScrollListener {
	private final ContactActivity activity;

	ContactScrollListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			// The list's window token names the window whose input is closed.
			activity.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
