package com.belvinia.evnenia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When each list was last refreshed, kept per list key so a pull-to-refresh header can show it.
 */
public abstract class TimeUtils {

    private static final String PREFS = "refresh_time";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The last refresh time in milliseconds, or 0 when the list was never refreshed.
     */
    public static long getUpdateTime(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void setRefreshTime(Context context, String key, long time) {
        prefs(context).edit().putLong(key, time).apply();
    }
}
