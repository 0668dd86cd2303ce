/*
 * A tab choice moves the content to that list, refreshes the matching list and updates the
 * back-to-top button, in that order.
 */
package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.view.CheckTextGroup;

/** A tab was chosen: its list is shown (0 unread, 1 read). */
class TabSelectListener implements CheckTextGroup.OnTabSelectListener {
	private final MsgNotificationActivity activity;

	TabSelectListener(MsgNotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabSelected(int index) {
		activity.tabContent.showTab(index);
		// Any index other than 1 refreshes the unread list.
		MsgNotificationActivity.refreshListView(index == 1 ? activity.readedListView : activity.unreadListView);
		activity.updateBackTopVisibility();
	}
}
