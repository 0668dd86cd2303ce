package com.belvinia.im.service;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Utils {

	/**
	 * Whether a process of this app with the given name is running. A name that starts with ":"
	 * is the app's own private process, as in the manifest (":IMService" is
	 * "<package>:IMService").
	 */
	public static boolean isProessRunning(Context context, String processName) {
		if (context == null || processName == null || processName.length() == 0) {
			return false;
		}
		if (processName.startsWith(":")) {
			processName = context.getPackageName() + processName;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (processName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
}
