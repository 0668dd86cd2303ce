package com.belvinia.evnenia.common;

import com.belvinia.evnenia.activity.EvneNiaApp;

import java.io.File;

/**
 * Where this run of the app keeps downloaded pictures.
 */
public class AppSession {

    /** The image cache folder (created on first use), with a trailing separator. */
    public static String getCacheDir() {
        File dir = new File(EvneNiaApp.appContext.getCacheDir(), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
