package com.belvinia.evnenia.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.chat.db.UserSettings;

/**
 * Small app settings kept in the settings store ("shared_prefs_name_setting") that SettingApi
 * and UserSettings also use.
 */
public class AppPreferences {

    public enum Key {
        /** Night mode is on (the app mode UserSettings keeps is 2). */
        MODE
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("shared_prefs_name_setting", Activity.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, Key key) {
        if (key == Key.MODE) {
            return UserSettings.Companion.getInstance().getAppMode() == 2;
        }
        return prefs(context).getBoolean(key.name().toLowerCase(), false);
    }

    public static boolean isNoImageMode(Context context) {
        return prefs(context).getBoolean("no_image_mode", false);
    }

    public static void putLong(Context context, Object key, long value) {
        prefs(context).edit().putLong(String.valueOf(key), value).commit();
    }

    /** -1 ignored, 1 skipped this version, 2 went to download it. */
    public static void setUpdateState(Context context, int state) {
        prefs(context).edit().putInt("update_state", state).commit();
    }

    /** The version the user chose to skip. */
    public static void setIgnoredVersion(Context context, String version) {
        prefs(context).edit().putString("ignored_version", version).commit();
    }

    public static void clearIgnoredVersion(Context context) {
        prefs(context).edit().remove("ignored_version").commit();
    }

    /** The text shown when an update is forced; empty when none. */
    public static String getForceUpdate(Context context) {
        return prefs(context).getString("force_update", "");
    }
}
