package com.belvinia.android;

import android.app.Activity;
import android.content.Context;

import app.analytics.EventLogger;
import app.chat.db.UserSettings;
import app.tracker.EventQueue;

/**
 * Page statistics of StatisActivity screens, kept in the app's tracker queue (EventLogger), and
 * the automatic upload of that queue that AutoSendEnableReceiver triggers.
 */
public class StatisAgent {

	private static final StatisAgent INSTANCE = new StatisAgent();

	private StatisAgent() {
	}

	public static StatisAgent getInstance() {
		return INSTANCE;
	}

	/** Nothing is uploaded before the privacy notice is read. */
	public static boolean isAutoSendEnabled() {
		return UserSettings.Companion.getInstance().isPrivacyReaded();
	}

	public static void onCreate(Activity activity) {
		EventLogger.onActivityCreate(activity);
	}

	public static void onResume(Activity activity) {
		EventLogger.onActivityResume(activity);
	}

	public static void onPause(Activity activity) {
		EventLogger.onActivityPause(activity);
	}

	/** Uploads the events queued so far. */
	public void autoSend(Context context) {
		EventQueue.getInstance().flush();
	}
}
