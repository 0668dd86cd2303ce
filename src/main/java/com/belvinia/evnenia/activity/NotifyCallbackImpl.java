/*
 * Merges freshly loaded notifications from the store into the activity's unread and readed lists,
 * keeping each item in at most one of them. It then sorts the list, closes its pull header and
 * redraws it. Only the unread path updates the title count.
 */
package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.entity.MsgNotification;
import com.belvinia.evnenia.manager.MessageCallback;

import java.util.Collections;
import java.util.List;

/**
 * The store's lists came in: notifications not shown yet are added (newest first), the pull
 * header closes and the title count is updated.
 */
class NotifyCallbackImpl implements MessageCallback {
	private final MsgNotificationActivity activity;

	NotifyCallbackImpl(MsgNotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUnreadLoaded(List<MsgNotification> list) {
		for (MsgNotification item : list) {
			// contains relies on MsgNotification's equals. An item already in either list is
			// skipped, so a reload adds no duplicates and an item already in readedList is not
			// added to unread.
			if (!activity.unreadList.contains(item) && !activity.readedList.contains(item)) {
				activity.unreadList.add(item);
			}
		}
		// The list is sorted after every merge because new items may be older than those already
		// shown.
		Collections.sort(activity.unreadList, new NotificationTimeComparator(activity));
		activity.unreadListView.resetHeader();
		MsgNotificationActivity.refreshListView(activity.unreadListView);
		activity.updateTitleCount();
	}

	@Override
	public void onReadedLoaded(List<MsgNotification> list) {
		for (MsgNotification item : list) {
			if (!activity.readedList.contains(item) && !activity.unreadList.contains(item)) {
				activity.readedList.add(item);
			}
		}
		Collections.sort(activity.readedList, new NotificationTimeComparator(activity));
		activity.readedListView.resetHeader();
		MsgNotificationActivity.refreshListView(activity.readedListView);
	}
}
