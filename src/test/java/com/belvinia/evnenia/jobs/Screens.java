package com.belvinia.evnenia.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belvinia.evnenia.TestServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

/** Shared steps of the job tests: finding screens' parts and waiting with the clock running. */
final class Screens {
    private Screens() {
    }

    /** The first fragment of that class under the activity, at any depth. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            if (f.isAdded()) {
                T inner = find(f.getChildFragmentManager(), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** Every text shown under the view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Scrolls the feed until the row of that link is laid out; returns the row. */
    static View row(androidx.recyclerview.widget.RecyclerView list, int linkId) {
        View[] found = {null};
        await(() -> {
            for (int pos = 0; pos < list.getAdapter().getItemCount() && found[0] == null; pos++) {
                list.scrollToPosition(pos);
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                for (int i = 0; i < list.getChildCount(); i++) {
                    Object tag = list.getChildAt(i).getTag();
                    if (tag instanceof com.belvinia.evnenia.activity.adapter.LinkViewHolder
                            && ((com.belvinia.evnenia.activity.adapter.LinkViewHolder) tag).link != null
                            && ((com.belvinia.evnenia.activity.adapter.LinkViewHolder) tag).link.getId() == linkId) {
                        found[0] = list.getChildAt(i);
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps a control after checking that a user can reach it: shown at a size, with a word or a picture. */
    static void tap(View control) {
        ShadowLooper.idleMainLooper();
        boolean tab = control instanceof com.google.android.material.tabs.TabLayout.TabView; // a tab's own ripple shows nothing
        assertTrue(control + " can't be seen or read", control.isShown() && shows(control, !tab));
        control.performClick();
    }

    /**
     * A finger's tap at the control's centre, on the window that holds it, after checking that the control
     * shows there whole (a size, on the screen, a word or a picture).
     */
    static void touch(View control) {
        ShadowLooper.idleMainLooper();
        View root = control.getRootView();
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(control + " can't be seen or read", control.isShown() && control.getGlobalVisibleRect(shown) && shows(control, true));
        assertTrue(control + " is off the screen: " + shown, shown.width() == control.getWidth() && shown.height() == control.getHeight()
                && new android.graphics.Rect(0, 0, root.getWidth(), root.getHeight()).contains(shown));
        float x = shown.exactCenterX(), y = shown.exactCenterY();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static boolean shows(View v, boolean background) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) {
            return false;
        }
        if (background && v.getBackground() != null
                || v instanceof TextView && (((TextView) v).getText().length() > 0 || java.util.Arrays.stream(((TextView) v).getCompoundDrawables()).anyMatch(java.util.Objects::nonNull))
                || v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), true)) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the condition, letting posted delays (refresh animations, countdowns) run. */
    static void await(BooleanSupplier condition) {
        TestServer.await(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }
}
