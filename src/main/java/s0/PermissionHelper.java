package s0;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Watches for screenshots once storage access is granted: when a new image whose path names a
 * screenshot shows up in the media store, the callback gets its path (on the main thread). Each
 * screenshot is reported once.
 */
public class PermissionHelper {

    public interface Callback {
        void onScreenShot(String imagePath);
    }

    /** An image added longer ago than this is not a screenshot just taken. */
    private static final long MAX_AGE_MILLIS = 10_000L;
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture", "截屏", "截图"};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ContentObserver observer;
    private Callback callback;
    private String lastPath;

    private PermissionHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static PermissionHelper create(Context context) {
        return new PermissionHelper(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Storage access is granted: starts watching (once). */
    public void onGranted() {
        if (observer != null) {
            return;
        }
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkLatest(uri);
            }

            @Override
            public void onChange(boolean selfChange) {
                checkLatest(null);
            }
        };
        ContentResolver resolver = context.getContentResolver();
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    /** Stops watching. */
    public void release() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void checkLatest(Uri changed) {
        Uri uri = changed != null && changed.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())
                && changed.getLastPathSegment() != null && TextUtils.isDigitsOnly(changed.getLastPathSegment())
                ? changed : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long addedSeconds = cursor.getLong(1);
            if (isScreenshot(path, addedSeconds * 1000L, System.currentTimeMillis())) {
                lastPath = path;
                if (callback != null) {
                    callback.onScreenShot(path);
                }
            }
        } catch (RuntimeException e) {
            // the media store can refuse the query; nothing is reported then
        }
    }

    /** Whether an image at path, added at addedMillis, is a new screenshot not yet reported. */
    boolean isScreenshot(String path, long addedMillis, long nowMillis) {
        if (TextUtils.isEmpty(path) || path.equals(lastPath)) {
            return false;
        }
        if (Math.abs(nowMillis - addedMillis) > MAX_AGE_MILLIS) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
