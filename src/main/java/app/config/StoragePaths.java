package app.config;

import android.content.Context;
import android.os.Environment;

import com.belvinia.evnenia.activity.EvneNiaApp;

import java.io.File;

/**
 * Where the app keeps its files. Every folder is created when asked for and is returned with a
 * trailing "/", so a file name can be appended. Files live in the app's own storage (external
 * when mounted, else internal), so no storage permission is needed; the cache folders are under
 * the app's cache directory, which CacheManager clears.
 */
public abstract class StoragePaths {

    private static Context context() {
        return EvneNiaApp.getAppContext();
    }

    private static String ensure(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * The device's shared storage root (its DCIM folder holds the camera pictures).
     */
    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The app's own files folder.
     */
    public static String getRootDir() {
        File dir = context().getExternalFilesDir(null);
        return ensure(dir != null ? dir : context().getFilesDir());
    }

    /**
     * The app's cache folder, root of every cache below.
     */
    public static String getCacheRootPath() {
        File dir = context().getExternalCacheDir();
        return ensure(dir != null ? dir : context().getCacheDir());
    }

    public static String getCachePath(String name) {
        return ensure(new File(getCacheRootPath(), name));
    }

    public static String getImageCacheDir() {
        return getCachePath("image");
    }

    /**
     * Where compressed copies of picked images go before upload.
     */
    public static String getCompressDir() {
        return getCachePath("compress");
    }

    public static String getTempDir() {
        return getCachePath("temp");
    }

    /**
     * Photos taken and files cached for one chat (a user's jid or a group id).
     */
    public static String chatDir(String chatId) {
        return getCachePath("chat" + File.separator + chatId);
    }

    /**
     * Voice messages of one chat (a user's jid or a group id).
     */
    public static String getVoiceDir(String chatId) {
        return getCachePath("voice" + File.separator + chatId);
    }

    public static String getDownloadDir() {
        return getDirectory("download");
    }

    /**
     * A named folder in the app's files folder.
     */
    public static String getDirectory(String name) {
        return ensure(new File(getRootDir(), name == null ? "" : name));
    }
}
