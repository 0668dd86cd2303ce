// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk), which no registry serves here:
// keeps the registration and the topics the app subscribes to in the app's preferences; no push
// server is reached, so the registration id is made here.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    private static final String PREFS = "mipush_stand_in";
    private static final String KEY_TOPICS = "topics";
    private static final String KEY_REG_ID = "reg_id";

    /** Registers this device for the app; the id stays until unregisterPush. */
    public static void registerPush(Context context, String appId, String appKey) {
        if (getRegId(context) == null) {
            prefs(context).edit().putString(KEY_REG_ID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /** Drops the registration and its topics. */
    public static void unregisterPush(Context context) {
        prefs(context).edit().remove(KEY_REG_ID).remove(KEY_TOPICS).apply();
    }

    /** This device's registration id; null before registerPush. */
    public static String getRegId(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }

    public static void subscribe(Context context, String topic, String category) {
        Set<String> topics = new HashSet<>(prefs(context).getStringSet(KEY_TOPICS, new HashSet<>()));
        topics.add(topic);
        prefs(context).edit().putStringSet(KEY_TOPICS, topics).apply();
    }

    public static void unsubscribe(Context context, String topic, String category) {
        Set<String> topics = new HashSet<>(prefs(context).getStringSet(KEY_TOPICS, new HashSet<>()));
        topics.remove(topic);
        prefs(context).edit().putStringSet(KEY_TOPICS, topics).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
