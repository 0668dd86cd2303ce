/*
 * Shows short Android toast messages through several entry points that differ in how they handle
 * the context and whether they reuse toasts. Plain calls build a new Toast each time. The activity
 * and cached paths build through CustomToast and share a static cache that keeps only the last
 * message's Toast, so repeating that message shows the same object again. The activity path shows
 * nothing unless the given activity is on top or, with no activity, the app is in the foreground.
 * The show and showToast overloads resolve resource strings with the application context and send
 * a null context down that foreground-only path.
 */
package com.belvinia.evnenia.util.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.view.CustomToast;

import java.util.HashMap;

public abstract class ToastUtils {

    /**
     * Holds at most one entry, because both insert paths clear it first, so a new message evicts
     * the previous message's Toast.
     */
    private static HashMap toastCache = new HashMap<String, Toast>();

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        // Unlike show(Context, int), a null context returns here before the string is looked up.
        showToastText(context, context.getString(resId));
    }

    public static void showToastText(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message))
            return;

        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setText(message);
        toast.show();
    }

    public static void showActivityToast(Activity activity, int resId) {
        // The string comes from the application context, so a null activity is allowed here.
        showActivityMessage(activity, EvneNiaApp.appContext.getString(resId));
    }

    public static void showActivityToastWithDetail(Activity activity, int title, String detail) {
        showActivityTitledMessage(activity, EvneNiaApp.appContext.getString(title), detail);
    }

    public static void showActivityMessage(Activity activity, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // && binds tighter than ||. The message shows when the activity is on top, or when no
        // activity is given and the app is in the foreground; otherwise it is dropped.
        if (activity != null && EvneNiaApp.isTopActivity(activity) || activity == null && EvneNiaApp.isAppInForeground()) {
            if (toastCache.containsKey(message)) {
                Toast toast = (Toast) toastCache.get(message);
                toast.show();
            } else {
                Toast toast = CustomToast.makeText(EvneNiaApp.appContext, message, Toast.LENGTH_SHORT);
                // Clearing before the put keeps only the newest message, so the sequence A, B, A
                // creates three Toasts.
                toastCache.clear();
                toastCache.put(message, toast);
                toast.show();
            }
        }
    }

    public static void showActivityTitledMessage(Activity activity, String title, String detail) {
        if (StringUtils.isNotBlank(detail)) {
            // A non-blank detail is joined with one space, so title "Saved" and detail "3 items"
            // give "Saved 3 items".
            showActivityMessage(activity, title + " " + detail);
        } else {
            showActivityMessage(activity, title);
        }
    }

    public static void showCachedToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        showCachedMessage(context, context.getString(resId));
    }

    public static void showCachedMessage(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message))
            return;

        if (toastCache.containsKey(message)) {
            Toast toast = (Toast) toastCache.get(message);
            toast.show();
        } else {
            // The cached Toast is built from the application context rather than from the caller's
            // context.
            Toast toast = CustomToast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            toastCache.clear();
            toastCache.put(message, toast);
            toast.show();
        }
    }

    /**
     * A null context shows the message with the application context while the app is in the
     * foreground.
     */
    public static void show(Context context, String message) {
        if (context == null) {
            showActivityMessage(null, message);
        } else {
            showToastText(context, message);
        }
    }

    public static void show(Context context, int resId) {
        // The string is resolved before show checks the context, so the lookup happens even when
        // the context is null.
        show(context, EvneNiaApp.appContext.getString(resId));
    }

    /**
     * The string followed by the detail, or the string alone when the detail is blank.
     */
    public static void show(Context context, int resId, String detail) {
        String title = EvneNiaApp.appContext.getString(resId);
        show(context, StringUtils.isNotBlank(detail) ? title + " " + detail : title);
    }

    public static void showFormat(Context context, int resId, Object... args) {
        // args fill the format placeholders of the resource string through Context.getString(int,
        // Object...).
        show(context, EvneNiaApp.appContext.getString(resId, args));
    }

    public static void showToast(Context context, String message) {
        // Same as show(Context, String), including the foreground-only path when the context is
        // null.
        show(context, message);
    }

    public static void showToast(Context context, int resId, String detail) {
        show(context, resId, detail);
    }
}
