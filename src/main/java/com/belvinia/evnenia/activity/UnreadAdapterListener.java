/*
 * Moves one notification from unread to read, both in the store and in the screen's two lists,
 * then refreshes the read list and the title count.
 */
package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.activity.adapter.MsgNotificationAdapter;
import com.belvinia.evnenia.entity.MsgNotification;

import java.util.Collections;

/** A tapped unread notification is marked read and moves to the read list. */
class UnreadAdapterListener implements MsgNotificationAdapter.OnItemListener {
	private final MsgNotificationActivity activity;
	private final MsgNotificationAdapter adapter;

	UnreadAdapterListener(MsgNotificationActivity activity, MsgNotificationAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(int position, MsgNotification notification) {
		activity.notificationStore.markRead(Collections.singletonList(notification));
		activity.unreadList.remove(notification);
		activity.readedList.add(notification);
		// The read list is sorted again by time after each append, so the new item takes its place
		// in time order instead of staying at the end.
		Collections.sort(activity.readedList, new NotificationTimeComparator(activity));
		adapter.notifyDataSetChanged();
		MsgNotificationActivity.refreshListView(activity.readedListView);
		activity.updateTitleCount();
	}
}
