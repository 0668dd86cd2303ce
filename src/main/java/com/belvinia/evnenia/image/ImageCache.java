package com.belvinia.evnenia.image;

import com.belvinia.evnenia.util.manager.CacheManager;

import java.io.File;

/**
 * Where a downloaded picture is kept in a cache folder: one file per url, named by
 * CacheManager.cacheFileName.
 */
public class ImageCache {

    public static String getFilePath(String cacheDir, String url) {
        return new File(cacheDir, CacheManager.cacheFileName("img_", url)).getAbsolutePath();
    }

    /** Drops the cached copy of url, if any. */
    public static void clear(String cacheDir, String url) {
        File file = new File(getFilePath(cacheDir, url));
        if (file.exists()) {
            file.delete();
        }
    }
}
