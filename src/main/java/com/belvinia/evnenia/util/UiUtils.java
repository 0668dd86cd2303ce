package com.belvinia.evnenia.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.belvinia.evnenia.activity.EvneNiaApp;

import toolkit.ScreenUtils;

/**
 * Screen sizes, dp/px conversion, the app font and small view helpers.
 */
public abstract class UiUtils {

    private static Typeface typeface;

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * dp to px with the application's display metrics.
     */
    public static int dpToPxWithApp(float dp) {
        return dpToPx(EvneNiaApp.getAppContext(), dp);
    }

    public static int dpToPxWithApp(int dp) {
        return dpToPxWithApp((float) dp);
    }

    public static int dpIntToPx(int dp) {
        return dpToPxWithApp((float) dp);
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int getWindowWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static int getWindowHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }

    public static int getDisplayHeightPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Width available to content: the window width.
     */
    public static int getContentWidth(Context context) {
        return getWindowWidth(context);
    }

    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Turns "\\uXXXX" escapes in the text into their characters; everything else is kept.
     */
    public static String decodeUnicodeEscapes(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u') {
                try {
                    sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException ignored) {
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * The color with its alpha set to the given fraction (0..1).
     */
    public static int applyAlpha(float alpha, int color) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Looks for the id in the view and then in up to maxLevels of its parents; null if not found.
     */
    public static View findViewUpwards(View view, int id, int maxLevels) {
        View current = view;
        for (int i = 0; i <= maxLevels && current != null; i++) {
            View found = current.findViewById(id);
            if (found != null) {
                return found;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    /**
     * Width and height of the image file, read without decoding its pixels.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            loadTypeface(context, false);
        }
        return typeface;
    }

    /**
     * The app ships no font file of its own, so its font is the system default face.
     */
    public static void loadTypeface(Context context, boolean reload) {
        if (typeface == null || reload) {
            typeface = Typeface.DEFAULT;
        }
    }

    /**
     * Sets the app font on every text view under root.
     */
    public static void applyTypeface(Activity activity, View root) {
        if (root instanceof TextView) {
            ((TextView) root).setTypeface(getTypeface(activity));
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(activity, group.getChildAt(i));
            }
        }
    }
}
