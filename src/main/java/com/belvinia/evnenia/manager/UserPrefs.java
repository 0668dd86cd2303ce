package com.belvinia.evnenia.manager;

import android.content.Context;

import app.chat.db.UserSettings;

/**
 * Who is signed in, as the push and notice code asks: the account is the user's jid
 * (name@host), kept by UserSettings; empty when nobody is signed in.
 */
public class UserPrefs {

    public static String getUserId(Context context) {
        return UserSettings.Companion.getInstance().getUsername();
    }

    public static String getAccount(Context context) {
        String jid = getUserId(context);
        return jid.isEmpty() ? "" : jid + "@" + android.net.Uri.parse(app.config.LinkConfig.getApiBaseUrl()).getHost();
    }
}
