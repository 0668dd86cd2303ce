package com.belvinia.evnenia.activity;

/** After a configuration change both lists are laid out again and the back-to-top button updated. */
class ConfigChangeDelayTask implements Runnable {
	private final MsgNotificationActivity activity;

	ConfigChangeDelayTask(MsgNotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MsgNotificationActivity.refreshListView(activity.unreadListView);
		MsgNotificationActivity.refreshListView(activity.readedListView);
		activity.updateBackTopVisibility();
	}
}
