package com.belvinia.gpns.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.belvinia.gpns.android.service.PushSDKService;

import java.util.UUID;

/**
 * This device's id for the push server: Android's ANDROID_ID, or where there is none an id made
 * once and kept.
 */
public class DeviceInfo {
	private static final String PREFS = "com.belvinia.gpns";
	private static final String KEY_DEVICE_ID = "device_id";

	public static String getDeviceId() {
		Context context = PushSDKService.instance;
		if (context == null) {
			return "";
		}
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		id = prefs.getString(KEY_DEVICE_ID, null);
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_DEVICE_ID, id).apply();
		}
		return id;
	}
}
