/*
 * Swipes check the matching tab, and every swipe updates the back-to-top button.
 */
package com.belvinia.evnenia.activity;

import android.view.View;

import com.belvinia.evnenia.view.TabContent;

/** The content was swiped to another list: its tab is checked. */
class TabContentListener implements TabContent.OnTabChangeListener {
	private final MsgNotificationActivity activity;

	TabContentListener(MsgNotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabSelected(int position) {
		// Only a tab that is not already checked is clicked, so a swipe onto the current tab fires
		// no click; a position without a child view is skipped.
		if (activity.tabGroup.getCheckedIndex() != position) {
			View tab = activity.tabGroup.getChildAt(position);
			if (tab != null) {
				tab.performClick();
			}
		}
		activity.updateBackTopVisibility();
	}
}
