/*
 * Static log calls. All the message overloads, whatever their name, funnel into debug(tag,
 * message), which writes only while DebugFlags.isEnabled and does so through LogUtils.logChunked.
 * info and d with a throwable check the same flag but call Log directly. The error overloads write
 * unconditionally.
 */
package app.logging;

import android.util.Log;

import app.debug.DebugFlags;
import app.util.LogUtils;

/**
 * The app's log calls, written to android.util.Log. Debug and info lines are written only while
 * DebugFlags is enabled; errors always are. Long debug text is split by LogUtils.
 */
public abstract class Logger {

    /**
     * Tag used by the overloads that take no tag.
     */
    private static final String TAG = "EvneNia";

    public static void log(String message) {
        debug(TAG, message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void logMessage(String message) {
        debug(TAG, message);
    }

    public static void logTagged(String tag, String message) {
        debug(tag, message);
    }

    /**
     * Page names are logged under the fixed tag "Page".
     */
    public static void logPage(String pageName) {
        debug("Page", pageName);
    }

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void debug(String tag, String message) {
        if (DebugFlags.isEnabled()) {
            LogUtils.logChunked(tag, message);
        }
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void d(String tag, Throwable t) {
        if (DebugFlags.isEnabled()) {
            Log.d(tag, String.valueOf(t), t);
        }
    }

    public static void info(String tag, String message) {
        if (DebugFlags.isEnabled()) {
            // String.valueOf turns a null message into "null" before it is passed to Log.
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
    }

    /**
     * logException and logError are both the same call as error(tag, t).
     */
    public static void logException(String tag, Throwable t) {
        error(tag, t);
    }

    public static void logError(String tag, Throwable t) {
        error(tag, t);
    }
}
