package com.belvinia.evnenia.store;

import android.content.Context;

import com.belvinia.evnenia.util.manager.BrowseSettings;

/**
 * The home tab that the app reopens on: the index BrowseSettings keeps as its mode.
 */
public class TabPreference {

    private final Context context;

    public TabPreference(Context context) {
        this.context = context;
    }

    /** The hot tab, the one a fresh start opens. */
    public static int getDefault() {
        return 0;
    }

    public void save(int tab) {
        saveCurrentTab(context, tab);
    }

    public static void saveCurrentTab(Context context, int tab) {
        BrowseSettings.getInstance().setMode(tab);
    }

    public static int getCurrentTab(Context context) {
        return BrowseSettings.getInstance().getMode();
    }
}
