/*
 * Keeps the offline download schedule: a switch and a list of daily times in a private settings
 * store. Turning the switch on, adding a time and a boot all end in onBootCompleted, which sets
 * one repeating daily alarm per saved time; turning the switch off cancels them. Each alarm starts
 * OfflineDownService and is told apart from the others only by its request code, which is the
 * time's index in the list.
 */
package com.belvinia.evnenia.manager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.belvinia.evnenia.service.OfflineDownService;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The daily times of the offline download ("HH:mm", kept comma-joined in the settings store)
 * and the alarms that start OfflineDownService at them, set again after a reboot.
 */
public class BootHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("shared_prefs_name_setting", Activity.MODE_PRIVATE);
    }

    public static boolean isTimeSwitchOn(Context context) {
        return prefs(context).getBoolean("offline_time_switch", false);
    }

    public static ArrayList<String> getTimeList(Context context) {
        ArrayList<String> list = new ArrayList<>();
        String saved = prefs(context).getString("offline_times", "");
        if (!TextUtils.isEmpty(saved)) {
            for (String time : saved.split(",")) {
                // Only entries shaped like H:mm or HH:mm are kept; anything else in the saved
                // string is skipped, and an empty string gives an empty list.
                if (time.matches("\\d{1,2}:\\d{2}")) {
                    list.add(time);
                }
            }
        }
        return list;
    }

    /** Saves the switch; on sets the daily alarms, off cancels them. */
    public static void setTimeSwitchOn(Context context, boolean on) {
        prefs(context).edit().putBoolean("offline_time_switch", on).apply();
        if (on) {
            onBootCompleted(context);
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Cancels by rebuilding the same service intent with request codes 0 to size-1, the
        // indexes onBootCompleted used for the current list.
        for (int i = 0; alarmManager != null && i < getTimeList(context).size(); i++) {
            alarmManager.cancel(PendingIntent.getService(context, i,
                    new Intent(context, OfflineDownService.class), flags));
        }
    }

    /** Adds a daily time ("HH:mm") once, with its alarm when the switch is on. */
    public static void addTime(Context context, String time) {
        ArrayList<String> times = getTimeList(context);
        // Times are compared as saved strings, so 7:30 and 07:30 are two entries; a repeat still
        // sets the alarms again.
        if (!times.contains(time)) {
            times.add(time);
            prefs(context).edit().putString("offline_times", TextUtils.join(",", times)).apply();
        }
        onBootCompleted(context);
    }

    /** Alarms do not survive a reboot: sets one daily alarm per saved time again. */
    public static void onBootCompleted(Context context) {
        if (!isTimeSwitchOn(context)) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        ArrayList<String> times = getTimeList(context);
        // Request code i makes each time a separate PendingIntent, and setRepeating with an
        // existing one replaces its alarm, so running this again does not add duplicates.
        for (int i = 0; i < times.size(); i++) {
            String[] parts = times.get(i).split(":");
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
            at.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
            at.set(Calendar.SECOND, 0);
            at.set(Calendar.MILLISECOND, 0);
            // A time already past today is set for tomorrow: a saved 07:30 at 10:00 first fires at
            // 07:30 the next day, then every day.
            if (at.getTimeInMillis() <= System.currentTimeMillis()) {
                at.add(Calendar.DAY_OF_MONTH, 1);
            }
            PendingIntent operation = PendingIntent.getService(context, i,
                    new Intent(context, OfflineDownService.class), flags);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, operation);
        }
    }
}
