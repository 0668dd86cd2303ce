package com.belvinia.gpns.android.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.belvinia.gpns.android.b.ConnectionManager;
import com.belvinia.gpns.android.bcreceiver.PushSDKRecevier;
import com.belvinia.gpns.android.service.PushSDKService;

/**
 * The push service's timers, as alarms that PushSDKRecevier turns into service messages: the
 * delayed logon, the logon's answer timeout, the heartbeat and the delayed registration.
 */
public class ServiceUtil {
	static final String ACTION_LOGON = "com.belvinia.gpns.android.intent.action.LOGON";
	static final String ACTION_LOGON_TIMEOUT = "com.belvinia.gpns.android.intent.LOGONTIMEOUT";
	static final String ACTION_HEARTBEAT = "com.belvinia.gpns.android.intent.action.HEARTBEAT_CHECK";
	static final String ACTION_DELAY_REGISTER = "com.belvinia.gpns.android.intent.DELAYREGIST";

	/** Seconds the server has to answer a logon. */
	private static final int LOGON_TIMEOUT_SECONDS = 30;
	/** Seconds before a refused registration is tried again. */
	private static final int REGISTER_DELAY_SECONDS = 60;

	private static int heartbeatInterval = 300;

	public static void setHeartbeatInterval(int seconds) {
		heartbeatInterval = seconds;
	}

	/** Opens the connection to the push server (in the background) unless it is open. */
	public static void connect() {
		ConnectionManager connection = ConnectionManager.getInstance();
		if (!connection.isConnected()) {
			connection.connect();
		}
	}

	/** Logs on again after the given number of seconds. */
	public static void scheduleLogon(int seconds) {
		setAlarm(ACTION_LOGON, seconds);
	}

	public static void cancelLogonSchedule() {
		cancelAlarm(ACTION_LOGON);
		PushSDKService.delayScheduled = false;
	}

	/** A logon not answered in time is reported as a logon timeout. */
	public static void scheduleAuthTimeout() {
		setAlarm(ACTION_LOGON_TIMEOUT, LOGON_TIMEOUT_SECONDS);
	}

	/** The logon was answered: its timeout is cancelled. */
	public static void clearAuth() {
		cancelAlarm(ACTION_LOGON_TIMEOUT);
	}

	/** Logged on: no retry is due any more, and the heartbeat starts. */
	public static void onLogonSuccess() {
		PushSDKService.logonState = 2;
		PushSDKService.logonDelayTime = 0;
		cancelLogonSchedule();
		Context context = PushSDKService.instance;
		AlarmManager alarmManager = alarmManager(context);
		if (alarmManager != null) {
			long interval = heartbeatInterval * 1000L;
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + interval, interval, operation(context, ACTION_HEARTBEAT));
		}
	}

	public static void stopHeartbeat() {
		cancelAlarm(ACTION_HEARTBEAT);
	}

	/** Registrations still queued are tried again after a delay. */
	public static void scheduleDelayRegister() {
		setAlarm(ACTION_DELAY_REGISTER, REGISTER_DELAY_SECONDS);
	}

	/** The timers that belong to a connection stop with it. */
	public static void reset() {
		stopHeartbeat();
		clearAuth();
	}

	/** No logon is due any more. */
	public static void stopLogon() {
		cancelLogonSchedule();
		PushSDKService.logonState = 0;
	}

	/** Gives up the connection and the local socket name, so another push service can take over. */
	public static void release() {
		PushSDKService.stopLocalServer();
		PushSDKService.clearStopFlag();
	}

	private static void setAlarm(String action, int seconds) {
		Context context = PushSDKService.instance;
		AlarmManager alarmManager = alarmManager(context);
		if (alarmManager != null) {
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + seconds * 1000L, operation(context, action));
		}
	}

	private static void cancelAlarm(String action) {
		Context context = PushSDKService.instance;
		AlarmManager alarmManager = alarmManager(context);
		if (alarmManager != null) {
			alarmManager.cancel(operation(context, action));
		}
	}

	private static AlarmManager alarmManager(Context context) {
		return context == null ? null : (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent operation(Context context, String action) {
		Intent intent = new Intent(context, PushSDKRecevier.class).setAction(action);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return PendingIntent.getBroadcast(context, 0, intent, flags);
	}
}
