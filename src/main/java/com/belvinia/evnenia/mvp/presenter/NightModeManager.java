package com.belvinia.evnenia.mvp.presenter;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.HashMap;

import app.chat.db.UserSettings;

/**
 * The app's day/night mode (the AppCompat night mode stored in UserSettings) and the ids of the
 * links read in this run.
 */
public final class NightModeManager {
    private static final HashMap<String, String> readLinks = new HashMap<>();

    private NightModeManager() {
    }

    /** The stored mode: AppCompatDelegate.MODE_NIGHT_NO (1, the default) or MODE_NIGHT_YES (2). */
    public static int getMode() {
        return UserSettings.Companion.getInstanceLazy().getAppMode();
    }

    /** Stores the mode and applies it to the app. */
    public static void setMode(int mode) {
        UserSettings.Companion.getInstanceLazy().setAppMode(mode);
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    public static HashMap<String, String> getReadLinks() {
        return readLinks;
    }
}
