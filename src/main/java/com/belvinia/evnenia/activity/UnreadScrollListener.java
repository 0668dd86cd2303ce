package com.belvinia.evnenia.activity;

/** Scrolling the unread list shows or hides the back-to-top button, as the readed list's does. */
class UnreadScrollListener extends ReadedScrollListener {
	UnreadScrollListener(MsgNotificationActivity activity) {
		super(activity);
	}
}
