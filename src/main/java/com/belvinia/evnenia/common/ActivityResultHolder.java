package com.belvinia.evnenia.common;

import android.content.Intent;

/**
 * A hook through which the host screens pass on their activity results: a screen that wants
 * them sets the listener and enables it, and clears both when it goes.
 */
public class ActivityResultHolder {

    public interface Listener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static Listener listener;

    public static boolean enabled;
}
