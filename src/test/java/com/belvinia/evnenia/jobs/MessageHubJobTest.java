package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.InputActivity;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.CommentApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.frament.MsgFragment;
import com.google.gson.JsonObject;

import app.chat.db.UserSettings;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppServer;

/** J28: the Messages tab shows notices and the replies other users made to my comments; I reply from there. */
@RunWith(RobolectricTestRunner.class)
public class MessageHubJobTest {
    private AppServer server;

    @Before
    public void setUp() {
        UserSettings.Companion.getInstance().initPreferences();
        server = TestServer.reset();
    }

    /** Posts a comment (a reply when parent > 0) through the app's CommentApi as the logged-in user. */
    static void comment(int linkId, String text, int parent) {
        int[] done = {0};
        CommentApi api = new CommentApi(RuntimeEnvironment.getApplication());
        api.setListener(new ResultCallback() {
            @Override
            public void onReturnSucceedResult(int id, ApiResponse r) {
                done[0] = 1;
            }

            @Override
            public void onReturnFailResult(int id, ApiResponse r) {
                done[0] = -1;
            }
        });
        api.postComment(1, linkId, null, text, "", parent);
        TestServer.await(() -> done[0] != 0);
        assertEquals(1, done[0]);
    }

    static MainActivity openMessagesTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        List<BaseTabItem> tabs = new ArrayList<>();
        collect(main.findViewById(R.id.bottom_layout), BaseTabItem.class, tabs);
        tabs.get(3).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static <T> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** The shown text view holding text under root, or null. */
    static TextView text(View root, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        for (TextView t : views) {
            if (t.getText().toString().contains(text) && t.isShown()) {
                return t;
            }
        }
        return null;
    }

    static View rowOf(View v) {
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static MsgFragment hub(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MsgFragment) {
                return (MsgFragment) f;
            }
        }
        throw new AssertionError("no messages tab");
    }

    private void replyFromRemind(MainActivity main, String to, String text) {
        View root = hub(main).getView();
        TestServer.await(() -> text(root, to) != null);
        rowOf(text(root, to)).findViewById(R.id.imageview_remind_action).performClick();
        Intent input = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(InputActivity.class.getName(), input.getComponent().getClassName());
        InputActivity screen = Robolectric.buildActivity(InputActivity.class, input).setup().get();
        ((EditText) screen.findViewById(R.id.input_content)).setText(text);
        screen.findViewById(R.id.send).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(input, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    @Test
    public void aReplyToMyCommentShowsAsARemindAndIsAnsweredFromIt() throws Exception {
        TestServer.login("bob", "bob12345");
        comment(101, "Mine too, by half", 5001);
        TestServer.login("alice", "alice123");
        MainActivity main = openMessagesTab();
        View root = hub(main).getView();
        ViewPager pager = root.findViewById(2131362872);
        // The notices tab: two to everyone and one to alice.
        pager.setCurrentItem(0);
        TestServer.await(() -> text(root, "added to the front page") != null);
        ((androidx.recyclerview.widget.RecyclerView) rowOf(text(root, "added to the front page")).getParent()).scrollToPosition(2);
        TestServer.await(() -> text(root, "Welcome to the community") != null);

        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        replyFromRemind(main, "Mine too, by half", "Thanks bob");
        TestServer.await(() -> server.state.find("comments", "content", "Thanks bob") != null);
        JsonObject mine = server.state.find("comments", "content", "Thanks bob");
        assertEquals("10001", mine.get("user_jid").getAsString());
        assertEquals(server.state.find("comments", "content", "Mine too, by half").get("id").getAsString(),
                mine.get("parent_id").getAsString());

        // Mistake: past the daily comment limit the server answers 30002 and the membership popup shows.
        server.state.find("users", "jid", "10001").addProperty("commentLimit", 1);
        replyFromRemind(main, "Mine too, by half", "And once more");
        PopupWindow popup = (PopupWindow) field(field(main, "presenter"), "errorPopup");
        TestServer.await(popup::isShowing);
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
