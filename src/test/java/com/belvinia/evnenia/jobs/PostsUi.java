package com.belvinia.evnenia.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.entity.Link;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.AppServer;

/** Shared steps of the posts jobs' tests: finding views by their text, toasts, links as the stand-in holds them. */
final class PostsUi {
    private PostsUi() {
    }

    /** Tells the activity manager (whose task list Robolectric leaves empty) that this screen is on top, as Android would. */
    static <T extends android.app.Activity> T onTop(T activity) {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) activity.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        return activity;
    }

    /** The text of the last toast (plain or with the app's custom view), or "". */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return "";
        }
        if (t.getView() != null) {
            List<TextView> texts = new ArrayList<>();
            collect(t.getView(), texts);
            StringBuilder b = new StringBuilder();
            for (TextView tv : texts) {
                b.append(tv.getText());
            }
            return b.toString();
        }
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The first shown TextView under root whose text contains s, laying out lists first; or null. */
    static TextView text(View root, String s) {
        layout(root);
        List<TextView> texts = new ArrayList<>();
        collect(root, texts);
        for (TextView tv : texts) {
            if (tv.isShown() && tv.getText().toString().contains(s)) {
                return tv;
            }
        }
        return null;
    }

    /** Measures and lays out the screen (or a dialog) at phone size, so lists bind their rows. */
    static void layout(View root) {
        View top = root.getRootView();
        top.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 1080, 1920);
    }

    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The row (a direct child of the list) that holds the view. */
    static View rowOf(View v) {
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A link as a feed row holds it: the stand-in's links/show.json reply for that id. */
    static Link link(AppServer server, long id) throws Exception {
        java.net.URL url = new java.net.URL(server.baseUrl() + "links/show.json?id=" + id);
        try (java.io.InputStream in = url.openStream()) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            Link link = new Link();
            link.parseJson(json.getJSONObject("link"));
            return link;
        }
    }
}
