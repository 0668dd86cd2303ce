/*
 * Drives the Messages tab, the notification list opened from a pushed notice, and the notice
 * screen under Robolectric, against the stub server that TestServer.reset returns. Each test logs
 * a user in through TestServer, builds activities, taps views, and waits with TestServer.await
 * until the screen or the server's stored rows show the expected result. The package-visible
 * static helpers comment, openMessagesTab, collect, text, rowOf and field are shared with other
 * job tests. collect walks a view tree, and text and rowOf build on it to find a shown row by its
 * wording. setUp runs before each test and gives it a fresh server.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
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
import com.belvinia.evnenia.activity.MsgNotificationActivity;
import com.belvinia.evnenia.activity.NoticeActivity;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.CommentApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.frament.MsgFragment;
import com.belvinia.evnenia.service.PushMessageDisposeService;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.PullRefreshListView;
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

/** J28: the Messages tab (notices, replies to my comments answered from there), the pushed-notice list and the notice screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageHubJobTest {
    /**
     * Fresh stub server for each test, set in setUp. Tests read its state tables and request log
     * to check what the app sent.
     */
    private AppServer server;

    @Before
    public void setUp() {
        // Loads the user settings store before any screen or API call in the test reads it.
        UserSettings.Companion.getInstance().initPreferences();
        server = TestServer.reset();
    }

    /** Posts a comment (a reply when parent > 0) through the app's CommentApi as the logged-in user. */
    static void comment(int linkId, String text, int parent) {
        // done holds 0 while waiting, 1 on success and -1 on failure. It is a one-element array
        // because the anonymous callback can only capture effectively final locals. The helper
        // waits for either callback and then asserts success, so a refusal from the server fails
        // the calling test instead of returning quietly.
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
        // Idling after setup lets the bottom bar lay out its items. The tab click then picks the
        // fourth item in tree order (index 3), and the second idle attaches that tab's fragment
        // before the caller looks for it. A bar with fewer than four items makes tabs.get(3)
        // throw.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        List<BaseTabItem> tabs = new ArrayList<>();
        collect(main.findViewById(R.id.bottom_layout), BaseTabItem.class, tabs);
        tabs.get(3).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static <T> void collect(View v, Class<T> type, List<T> out) {
        // Depth-first and pre-order: a view is added before its children. Matching uses
        // isInstance, so subclasses count too; a TextView search also collects an EditText or a
        // Button.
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
        // Returns the first shown match in walk order. Matching is by substring, so a search for
        // "Mine too" finds a row reading "Mine too, by half". Views that are hidden themselves, or
        // sit under a hidden ancestor, are skipped through isShown.
        for (TextView t : views) {
            if (t.getText().toString().contains(text) && t.isShown()) {
                return t;
            }
        }
        return null;
    }

    static View rowOf(View v) {
        // Climbs until the next parent is a RecyclerView, so the view returned is the list item
        // holding v. v must sit inside a RecyclerView; otherwise the climb reaches the view root,
        // whose parent is not a View, and the cast throws.
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static MsgFragment hub(MainActivity main) {
        // Searches the main screen's attached fragments. It throws AssertionError when the
        // Messages tab has not been opened yet, so openMessagesTab must come first.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MsgFragment) {
                return (MsgFragment) f;
            }
        }
        throw new AssertionError("no messages tab");
    }

    private void replyFromRemind(MainActivity main, String to, String text) {
        // Waits for the row showing the text to, taps that row's remind action, and checks that
        // the tap started InputActivity for a result. The input screen is built by hand from that
        // intent, filled, and sent, and it must finish on send. Its result intent is handed back
        // to the main screen with RESULT_OK, as a real return would be, so the main screen's
        // result handling sends the reply.
        View root = hub(main).getView();
        TestServer.await(() -> text(root, to) != null);
        Screens.tap(rowOf(text(root, to)).findViewById(R.id.imageview_remind_action));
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
        // As the second user, a reply to comment 5001 on link 101 is posted. The session then
        // switches to the first user, so the reply shows among that user's replies.
        comment(101, "Mine too, by half", 5001);
        TestServer.login("alice", "alice123");
        MainActivity main = openMessagesTab();
        View root = hub(main).getView();
        ViewPager pager = root.findViewById(2131362872);
        // The notices tab: two to everyone and one to alice; the replies tab next, each under its own title.
        assertEquals(main.getString(R.string.msg_tab_notice), pager.getAdapter().getPageTitle(0).toString());
        assertEquals(main.getString(R.string.msg_tab_reply), pager.getAdapter().getPageTitle(1).toString());
        pager.setCurrentItem(0);
        TestServer.await(() -> text(root, "added to the front page") != null);
        ((androidx.recyclerview.widget.RecyclerView) rowOf(text(root, "added to the front page")).getParent()).scrollToPosition(2);
        TestServer.await(() -> text(root, "Welcome to the community") != null);

        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertTrue(pager.getHeight() > root.getHeight() / 2); // the tabs' lists fill the room under the tabs
        replyFromRemind(main, "Mine too, by half", "Thanks bob");
        // The reply is checked on the server. Its author jid must be the logged-in user's, and its
        // parent_id must be the replied-to comment's id, which shows the row's comment id was
        // carried through InputActivity's result.
        TestServer.await(() -> server.state.find("comments", "content", "Thanks bob") != null);
        JsonObject mine = server.state.find("comments", "content", "Thanks bob");
        assertEquals("10001", mine.get("user_jid").getAsString());
        assertEquals(server.state.find("comments", "content", "Mine too, by half").get("id").getAsString(),
                mine.get("parent_id").getAsString());

        // Mistake: past the daily comment limit the server answers 30002 and the membership popup shows.
        server.state.find("users", "jid", "10001").addProperty("commentLimit", 1);
        replyFromRemind(main, "Mine too, by half", "And once more");
        // A PopupWindow lives in its own window, outside the activity's view tree. So the popup is
        // read by reflection from the presenter field and then its errorPopup field; field throws
        // if either name is absent.
        PopupWindow popup = (PopupWindow) field(field(main, "presenter"), "errorPopup");
        TestServer.await(popup::isShowing);
    }

    @Test
    public void aPushedNoticeOpensTheNotificationListWhereAllAreMarkedRead() {
        TestServer.login("alice", "alice123");
        // the app's push service gets {"type":2,"id":3}: notice 3, to alice
        Intent push = new Intent().putExtra("message", "{\"type\":2,\"id\":3}");
        // The service is started directly with the push intent, with no flags and start id 1.
        Robolectric.buildService(PushMessageDisposeService.class, push).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the notification with id 100003, which the app posts for this push.
        TestServer.await(() -> shadowOf(nm).getNotification(100003) != null);
        // The notification's PendingIntent is unwrapped to the intent it saved. That intent must
        // target the notification list, and the screen is then built from it, as a tap on the
        // notification would build it.
        Intent open = shadowOf(shadowOf(nm).getNotification(100003).contentIntent).getSavedIntent();
        assertEquals(MsgNotificationActivity.class.getName(), open.getComponent().getClassName());

        MsgNotificationActivity screen = Robolectric.buildActivity(MsgNotificationActivity.class, open).setup().get();
        PullRefreshListView unread = screen.findViewById(R.id.listview_unread_notification);
        PullRefreshListView read = screen.findViewById(R.id.listview_readed_notification);
        TextView title = screen.findViewById(R.id.tv_title);
        // The title's format argument is the unread count: 1 before marking all read and 0 after.
        assertEquals(screen.getString(R.string.activity_title_msg_notification, 1), title.getText().toString());
        assertEquals(1, unread.getAdapter().getCount());
        assertNotNull(text(unread, "added to the front page"));
        assertEquals(0, read.getAdapter().getCount());

        // Marking all read moves the single row from the unread list to the read list and redraws
        // the title with count 0.
        screen.findViewById(R.id.btn_all_read).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(unread.getHeight() > screen.getWindow().getDecorView().getHeight() / 2); // one tab's list fills the room
        assertEquals(screen.getString(R.string.activity_title_msg_notification, 0), title.getText().toString());
        assertEquals(0, unread.getAdapter().getCount());
        assertEquals(1, read.getAdapter().getCount());
    }

    @Test
    public void noticeListShowsTheServersNoticesAndARefreshAddsOnlyNewerOnes() {
        TestServer.login("alice", "alice123");
        NoticeActivity screen = Robolectric.buildActivity(NoticeActivity.class).setup().windowFocusChanged(true).get();
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.recycler_view);
        Screens.await(() -> text(list, "added to the front page") != null);
        assertNotNull(text(list, "Comment limits now rise"));
        // shown is counted after the first load. The count rising by exactly one after the refresh
        // proves that only the new notice was appended and the existing rows were not duplicated.
        int shown = list.getAdapter().getItemCount();

        JsonObject newer = server.state.add("notices", new JsonObject());
        newer.addProperty("id", 4);
        newer.addProperty("toJid", "");
        newer.addProperty("content", "Maintenance tonight at ten.");
        newer.addProperty("createTime", 1765930000000000L);
        ((CTSwipeRefreshLayout) screen.findViewById(R.id.ct_swipe_refresh)).autoRefresh();
        Screens.await(() -> text(list, "Maintenance tonight") != null);
        assertEquals(shown + 1, list.getAdapter().getItemCount());
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at o's own class, not its superclasses. A field declared in
        // a parent class therefore throws NoSuchFieldException, and setAccessible lets private
        // fields be read.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
