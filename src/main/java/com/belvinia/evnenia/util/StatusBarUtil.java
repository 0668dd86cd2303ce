/*
 * Status bar helpers: sizes read from system dimension resources, and switching status bar icons
 * between dark and light. On API 23 and up this uses the light status bar flag. Below that it
 * tries MIUI and then Meizu window flags reached by reflection, and finally falls back to a tinted
 * status bar. The vendor setters return whether the reflection succeeded, and setStatusBarDark
 * uses that to choose the next fallback.
 */
package com.belvinia.evnenia.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class StatusBarUtil {

    /**
     * Sets or clears the Meizu dark icon bit in the window's meizuFlags field. For example, flags
     * 0b0100 with bit 0b0001 become 0b0101 for dark and stay 0b0100 for light. Any reflection
     * failure, as on devices without these fields, returns false.
     */
    public static boolean setMeizuDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * setExtraFlags takes a value and a mask. Dark passes the flag as both, setting it; light
     * passes 0 with the flag as the mask, clearing only that bit. Returns false when the MIUI
     * class or method is absent.
     */
    public static boolean setMiuiDarkIcon(Window window, boolean darkIcon) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method mthd = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkIcon) {
                    mthd.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    mthd.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        // Returns 0 when the system has no navigation_bar_height dimension.
        if (resourceId != 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A missing status_bar_height resource gives 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Translucent status is added first. The API 23+ path and the last fallback clear it again,
     * while the vendor paths keep it. Below API 23, the vendor calls ask for dark or light icons
     * as darkColor says.
     */
    public static void setStatusBarDark(Window window, boolean darkColor) {
        //获取当前build
        int phoneVersion = Build.VERSION.SDK_INT;
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (phoneVersion >= Build.VERSION_CODES.M) {
            applyLightStatusBar(window, darkColor);
        } else {
            if (setMiuiDarkIcon(window, darkColor)){
                setMiuiDarkIcon(window, darkColor);
            }
            else if(setMeizuDarkIcon(window, darkColor)){

            }
            else {
                // Last fallback: the status bar gets a 30 percent black tint over transparent.
                // Because this branch runs only below API 23, addLightStatusFlag adds nothing
                // here, so darkColor has no effect.
                View view = window.getDecorView();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                window.setStatusBarColor(ColorUtils.blendARGB(Color.TRANSPARENT, Color.BLACK, 0.3F));
                view.setSystemUiVisibility(addLightStatusFlag(option, darkColor));
            }
        }
    }

    public static void setActivityStatusBarDark(AppCompatActivity activity, boolean darkColor){
        setStatusBarDark(activity.getWindow(), darkColor);
    }

    private static void applyLightStatusBar(Window window, boolean darkColor) {
        View view = window.getDecorView();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Layout extends under the status bar. Blending black at 0 keeps the status bar fully
        // transparent, and darkColor alone decides the light status bar flag, which gives dark
        // icons.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        window.setStatusBarColor(ColorUtils.blendARGB(Color.TRANSPARENT, Color.BLACK, 0.0F));

        view.setSystemUiVisibility(addLightStatusFlag(option, darkColor));
    }

    public static void setStatusBarPadding(Context context, View statusBarView) {
        int statusHeight = getStatusBarHeight(context);
        // Sets the view's height, not its padding, to the status bar height; the view must already
        // have layout params.
        ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
        lp.height = statusHeight;
        statusBarView.setLayoutParams(lp);

    }

    /**
     * Pads the top of a title bar by the status bar height, so it sits below the status bar.
     */
    public static void setTitleBarPadding(Context context, View titleBar) {
        // Adds to the existing top padding, so each call pushes the bar down by another status bar
        // height.
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + getStatusBarHeight(context),
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
    }

    // ========= 内部方法  =========

    private static int addLightStatusFlag(int oldSysUiFlags, boolean extraPadding) {

        // extraPadding decides the light status bar flag, which is set only on API 23 and up. For
        // example, LAYOUT_STABLE | LAYOUT_FULLSCREEN with true becomes those two plus
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
        int newSysUiFlags = oldSysUiFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && extraPadding) {
            newSysUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        return newSysUiFlags;
    }
}
