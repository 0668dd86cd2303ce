package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.frament.MineFragment;

import app.chat.db.UserSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Steps the account job tests share: the home screen's Mine tab, views of a type, the next screen. */
final class UserScreens {
    private UserScreens() {
    }

    /** A fresh install past the privacy notice. */
    static void freshInstall() {
        UserSettings.Companion.getInstance().initPreferences();
        UserSettings.Companion.getInstance().setPrivacyReaded(true);
    }

    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        return onTop(main);
    }

    /** The home screen with its fifth bottom tab (Mine) chosen. */
    static MineFragment openMineTab(MainActivity main) {
        views(main.findViewById(R.id.bottom_layout), BaseTabItem.class).get(4).performClick();
        ShadowLooper.idleMainLooper();
        MineFragment mine = fragment(main, MineFragment.class);
        assertTrue(mine != null && mine.isVisible());
        return mine;
    }

    /** The screen the intent opens (it must name cls), run to onResume. */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertTrue(intent != null && cls.getName().equals(intent.getComponent().getClassName()));
        T a = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
        ShadowLooper.idleMainLooper();
        return onTop(a);
    }

    /** Makes a the top of the task, as the system does for the screen just opened (the app's screen toasts ask). */
    static <T extends Activity> T onTop(T a) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = a.getComponentName();
        shadowOf((ActivityManager) a.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return a;
    }

    static <T> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T> void collect(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
    }

    static <T> T view(View root, Class<T> type) {
        List<T> all = views(root, type);
        assertTrue("no " + type.getSimpleName(), !all.isEmpty());
        return all.get(0);
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }
}
