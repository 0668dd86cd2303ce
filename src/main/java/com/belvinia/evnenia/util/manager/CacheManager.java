/*
 * Manages the app's cache directory under StoragePaths: it deletes all of it or one named
 * subdirectory, deletes files not modified in the last three days, measures the total size, and
 * names cache files. Deletion and sizing walk the tree recursively through private helpers, and
 * file names come from a 16-character MD5 of the key produced by Md5Utils.md5Digest.
 */
package com.belvinia.evnenia.util.manager;

import app.config.StoragePaths;
import app.network.CompatAsyncTask;
import com.bumptech.glide.Glide;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.util.Md5Utils;
import com.belvinia.evnenia.util.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * Description  : 缓存管理
 */
public abstract class CacheManager {
    /**
     * 清除所有缓存
     */
    public static void clearAllCache() {
        File cacheDirectory = new File(StoragePaths.getCacheRootPath());
        if (cacheDirectory.exists() && cacheDirectory.isDirectory()) {
            // deleteRecursively also removes the root directory itself, not only its contents.
            deleteRecursively(cacheDirectory);
        }

        // 清空glide磁盘缓存
        Glide.get(EvneNiaApp.appContext).clearDiskCache();
    }

    /**
     * 检测3天前的所有cache，clean掉
     */
    public static void clearOldCache() {
        // The scan runs in doInBackground, so its file I/O stays off the calling thread.
        new CompatAsyncTask<Integer, Object, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                Calendar criCal = Calendar.getInstance();
                // Calendar field 5 is the day of the month, so the cutoff is exactly three days
                // before now.
                criCal.add(5, -3);
                long criLong = criCal.getTimeInMillis();

                File cacheDirectory = new File(StoragePaths.getCacheRootPath());
                if (cacheDirectory.exists() && cacheDirectory.isDirectory()) {
                    deleteOlderThan(cacheDirectory, criLong);
                }

                return 0;
            }
        }.executeCompat(0);
    }

    /**
     * File lengths are summed in bytes recursively; a directory that cannot be listed counts as 0.
     */
    private static int sizeOf(File dir) {
        int size = 0;
        File[] listed = dir.listFiles();
        if (listed != null) {
            for (File f : listed) {
                if (f.exists()) {
                    if (f.isFile()) {
                        size += f.length();
                    } else if (f.isDirectory()) {
                        size += sizeOf(f);
                    }
                }
            }
            return size;
        }
        return 0;
    }

    public static void clearCache(String path) {
        String finalPath = StoragePaths.getCachePath(path);
        File cacheDirectory = new File(finalPath);
        if (cacheDirectory.exists() && cacheDirectory.isDirectory()) {
            deleteRecursively(cacheDirectory);
        }
    }

    private static void deleteRecursively(File dir) {
        // Files go before their parent directory because a directory must be empty before it can
        // be deleted.
        for (File f : dir.listFiles()) {
            if (f.exists()) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    deleteRecursively(f);
                }
            }
        }

        dir.delete();
    }

    private static void deleteOlderThan(File dir, final long criLong) {
        // Only entries whose lastModified is at or before the cutoff are visited, so a directory
        // is entered only if its own timestamp is old; directories themselves are not deleted,
        // only the old files inside them.
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.lastModified() <= criLong;
            }
        });

        if (files != null) {
            for (File f : files) {
                if (f.exists()) {
                    if (f.isFile()) {
                        f.delete();
                    } else if (f.isDirectory()) {
                        deleteOlderThan(f, criLong);
                    }
                }
            }
        }
    }

    /**
     * The name is normally the prefix, 16 hex characters and ".cache"; when md5Digest returns
     * null, the URL-encoded key is used instead and shortened by StringUtils.abbreviateLongText.
     */
    public static String cacheFileName(String prefix, String key) {
        String md5 = Md5Utils.md5Digest(key, 16);
        if (md5 != null) {
            return prefix + md5 + ".cache";
        }

        return StringUtils.abbreviateLongText(prefix + URLEncoder.encode(key) + ".cache");
    }

    /**
     * 缓存文件总大小
     */
    public static int getCacheSize() {
        int size = 0;
        File cacheDirectory = new File(StoragePaths.getCacheRootPath());
        if (cacheDirectory.exists() && cacheDirectory.isDirectory()) {
            size = sizeOf(cacheDirectory);
        }

        return size;
    }

    /**
     * Naming follows cacheFileName but with a ".wallpaper" extension, so one key gives matching
     * names for both kinds of file.
     */
    public static String wallpaperFileName(String prefix, String key) {
        String md5 = Md5Utils.md5Digest(key, 16);
        if (md5 != null) {
            return prefix + md5 + ".wallpaper";
        }

        return StringUtils.abbreviateLongText(prefix + URLEncoder.encode(key) + ".wallpaper");
    }
}
