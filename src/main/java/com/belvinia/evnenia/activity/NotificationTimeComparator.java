/*
 * Orders notifications by getCreateTime in descending order.
 */
package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.entity.MsgNotification;

import java.util.Comparator;

/** Newest notification first. */
class NotificationTimeComparator implements Comparator<MsgNotification> {
	private final MsgNotificationActivity activity;

	NotificationTimeComparator(MsgNotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(MsgNotification a, MsgNotification b) {
		// The arguments are reversed to put the newest first, and Long.compare avoids subtraction
		// overflow. Example: a at 100 and b at 200 give 1, so 200 comes first.
		return Long.compare(b.getCreateTime(), a.getCreateTime());
	}
}
