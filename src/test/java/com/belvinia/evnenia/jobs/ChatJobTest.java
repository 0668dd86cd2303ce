/*
 * Exercises chatting under Robolectric against the stub server. Chats are opened from a profile,
 * the talker list and contacts, and a paid chat is refused when the balance can't cover it. The
 * tests also cover shared images, emoji input before and after recreation, sending and opening a
 * location, and the audio mode after voice playback stops. Each test seeds extra rows such as
 * follows or bills into server.state, drives the screens, then checks both the views and what the
 * server stored. The static helpers (tapChat, awaitDialog, openChatScreen, tap, field) are shared;
 * ApplyJobTest calls tap.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.ChatActivity;
import com.belvinia.evnenia.activity.ContactActivity;
import com.belvinia.evnenia.activity.PersonCenterActivity;
import com.belvinia.evnenia.activity.TalkerListActivity;
import com.belvinia.evnenia.activity.SendLocationAcitivity;
import com.belvinia.evnenia.activity.ViewLocationAcitivity;
import com.belvinia.evnenia.frament.EmojiFragment;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.entity.VoiceMessage;
import com.belvinia.evnenia.voice.VoiceMessagePlayer;
import com.google.gson.JsonObject;

import app.chat.db.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.AppServer;

/** J29: chats opened from a profile, the talker list and contacts; the paid-chat gate refuses when the balance can't pay. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    /**
     * Reset per test in setUp; tests read and seed its state tables directly.
     */
    private AppServer server;

    @Before
    public void setUp() {
        UserSettings.Companion.getInstance().initPreferences();
        server = TestServer.reset();
        TestServer.login("alice", "alice123");
    }

    /** Opens the profile of jid as BaseActivity.openUserProfile does and taps its chat button. */
    static PersonCenterActivity tapChat(String jid) {
        // Only the jid is set; the profile fetches the rest, which is why the helper waits for
        // loadingInfo before tapping.
        User user = new User();
        user.setJid(jid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonCenterActivity.class).putExtra("user", user);
        PersonCenterActivity profile = Robolectric.buildActivity(PersonCenterActivity.class, intent).setup().get();
        // A null field counts as done loading, since only Boolean.TRUE keeps the wait going.
        TestServer.await(() -> !Boolean.TRUE.equals(field(profile, "loadingInfo")));
        profile.findViewById(2131361979).performClick();
        // Returned so callers can read the activity or dialog the tap leads to.
        return profile;
    }

    static Dialog awaitDialog(int titleRes, Object arg) {
        // The title is formatted with arg, so confirm_chat with "5" must match the dialog title
        // exactly.
        String title = RuntimeEnvironment.getApplication().getString(titleRes, arg);
        TestServer.await(() -> {
            // the loading dialog shows first, while the request is out
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing dialog that has a title view counts, so the loading dialog, which has
            // no such title, never matches.
            TextView t = d != null && d.isShowing() ? d.findViewById(R.id.title_text_view) : null;
            return t != null && title.equals(t.getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aFreeChatSendsTextThatWaitsForItsRecipient() {
        // Per the test names, 10003 is a free chat and 10002 a paid one.
        PersonCenterActivity profile = tapChat("10003");
        TestServer.await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        EditText input = chat.findViewById(R.id.chat_input_edit);
        // the message list fills the room between the title bar and the input row, which is on screen
        int[] list = new int[2], title = new int[2], row = new int[2];
        chat.findViewById(R.id.message_list).getLocationInWindow(list);
        chat.findViewById(R.id.rl_title_bar).getLocationInWindow(title);
        input.getLocationInWindow(row);
        int height = chat.getWindow().getDecorView().getHeight();
        // List top is at or below the title bar's bottom edge, the list is over half the window
        // high, and the input row's bottom stays inside the window.
        assertTrue(list[1] >= title[1] + chat.findViewById(R.id.rl_title_bar).getHeight()
                && chat.findViewById(R.id.message_list).getHeight() > height / 2 && row[1] + input.getHeight() <= height);

        // Mistake: blank input sends nothing.
        input.setText("   ");
        // With text in the input this button sends; the blank case shows whitespace-only text is
        // not sent.
        chat.findViewById(R.id.voice_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(server.state.table("chats").isEmpty());

        input.setText("Hello carol");
        chat.findViewById(R.id.voice_button).performClick();
        TestServer.await(() -> server.state.find("chats", "toJid", "10003") != null);
        JsonObject sent = server.state.find("chats", "toJid", "10003");
        assertEquals("10001", sent.get("fromJid").getAsString());
        // The input is cleared after a send.
        assertEquals("", input.getText().toString());
        // The sent text must also show in the message list.
        TestServer.await(() -> MessageHubJobTest.text(chat.getWindow().getDecorView(), "Hello carol") != null);
    }

    @Test
    public void aPaidChatWithNoBalanceShowsTheBalanceDialogAndOpensNoChat() {
        PersonCenterActivity profile = tapChat("10002");
        Dialog pay = awaitDialog(R.string.confirm_chat, "5");
        // Accepting the price leads to the low-balance dialog, as no bills were seeded for the
        // account.
        pay.findViewById(R.id.positive_button).performClick();
        Dialog low = awaitDialog(R.string.balance_insufficent, "5");
        assertTrue(low.isShowing());
        // Nothing started and no chatPaid row: the refusal neither opens the chat nor records a
        // payment.
        assertNull(shadowOf(profile).getNextStartedActivity());
        assertTrue(server.state.table("chatPaid").isEmpty());
    }

    @Test
    public void aSharedImageGoesToAUserIFollowPickedFromTheTalkerList() throws Exception {
        // A follow row puts the followed user in the talker list.
        server.state.add("follows", stubserver.State.obj("from", "10001", "to", "10003", "time", 1L));
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
        // A real 8×8 PNG is written and closed before the activity reads the path.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // as ShareHelper.openTalkerList starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkerListActivity.class).putExtra("imgPath", image.getPath());
        TalkerListActivity talkers = Robolectric.buildActivity(TalkerListActivity.class, intent).setup().get();
        Screens.await(() -> MessageHubJobTest.text(talkers.getWindow().getDecorView(), "carol") != null);
        // a row's tap target is its content area
        MessageHubJobTest.rowOf(MessageHubJobTest.text(talkers.getWindow().getDecorView(), "carol")).findViewById(R.id.search_content).performClick();
        TestServer.await(() -> shadowOf(talkers).peekNextStartedActivity() != null);
        Intent open = shadowOf(talkers).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        // The talker list finishes itself once it hands off to the chat.
        assertTrue(talkers.isFinishing());

        // Setting up the chat with the imgPath extra is what sends the image; type 1 and an
        // uploads/chat/ URL show the upload reached the stub server.
        Robolectric.buildActivity(ChatActivity.class, open).setup();
        TestServer.await(() -> server.state.find("chats", "toJid", "10003") != null);
        JsonObject sent = server.state.find("chats", "toJid", "10003");
        assertEquals(1, sent.get("type").getAsInt());
        assertTrue(sent.getAsJsonObject("content").get("url").getAsString().contains("uploads/chat/"));
    }

    @Test
    public void aSharedImageGoesToAPaidChatOnceItIsPaidFor() {
        server.state.add("follows", stubserver.State.obj("from", "10001", "to", "10002", "time", 1L));
        // A bill with change 10 is seeded, enough for the price of 5 that the balance test
        // couldn't pay.
        server.state.add("bills", stubserver.State.obj("id", 3, "jid", "10001", "title", "充值", "content", "top-up",
                "change", 10, "createTime", 1765150000000000L));
        // The file is never written: this test stops at the started intent and only compares the
        // path extra.
        String image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png").getPath();
        // as ShareHelper.openTalkerList starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkerListActivity.class).putExtra("imgPath", image);
        TalkerListActivity talkers = Robolectric.buildActivity(TalkerListActivity.class, intent).setup().get();
        Screens.await(() -> MessageHubJobTest.text(talkers.getWindow().getDecorView(), "bob") != null);
        MessageHubJobTest.rowOf(MessageHubJobTest.text(talkers.getWindow().getDecorView(), "bob")).findViewById(R.id.search_content).performClick();
        awaitDialog(R.string.confirm_chat, "5").findViewById(R.id.positive_button).performClick();
        TestServer.await(() -> shadowOf(talkers).peekNextStartedActivity() != null);
        Intent open = shadowOf(talkers).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(image, open.getStringExtra("imgPath"));
        assertTrue(talkers.isFinishing());
        // The chatPaid row shows the payment was recorded before the chat opened.
        assertNotNull(server.state.find("chatPaid", "toJid", "10002"));
    }

    /** The view holding text under root, walked up to the one that takes taps. */
    static View tappable(View root, String text) {
        View v = MessageHubJobTest.text(root, text);
        // Climbs parents until one has a click listener; with none up to the decor view, the cast
        // of its non-View parent throws.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void contactsAreWhomIFollowATapChatsAndDeleteUnfollows() {
        server.state.add("follows", stubserver.State.obj("from", "10001", "to", "10002", "time", 1L));
        server.state.add("follows", stubserver.State.obj("from", "10001", "to", "10003", "time", 2L));
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        View root = contacts.getWindow().getDecorView();
        Screens.await(() -> MessageHubJobTest.text(root, "carol") != null && MessageHubJobTest.text(root, "bob") != null);
        // The list has to fill more than half the window.
        assertTrue(contacts.findViewById(R.id.listview).getHeight() > root.getHeight() / 2); // the list fills the room under the search box
        tappable(root, "carol").performClick();
        TestServer.await(() -> shadowOf(contacts).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());

        View bob = MessageHubJobTest.text(root, "bob");
        // The same climb, this time for the first long-clickable ancestor, which owns the actions
        // dialog.
        while (!bob.isLongClickable()) {
            bob = (View) bob.getParent();
        }
        bob.performLongClick();
        ShadowLooper.idleMainLooper();
        Dialog actions = ShadowDialog.getLatestDialog();
        View item = MessageHubJobTest.text(actions.getWindow().getDecorView(), contacts.getString(R.string.str_delete));
        // Climbs to the ListView's direct child, because performItemClick needs that row and its
        // position.
        while (!(item.getParent() instanceof android.widget.ListView)) {
            item = (View) item.getParent();
        }
        android.widget.ListView items = (android.widget.ListView) item.getParent();
        items.performItemClick(item, items.getPositionForView(item), 0);
        // The row disappears, the follow row is gone from the server, and the other contact stays.
        Screens.await(() -> MessageHubJobTest.text(root, "bob") == null);
        assertNull(server.state.find("follows", "to", "10002"));
        assertNotNull(MessageHubJobTest.text(root, "carol"));
    }

    /** The chat with carol, opened from her profile. */
    static ChatActivity openChat() {
        return openChatScreen().get();
    }

    /** The same, with the controller that can recreate it. */
    static org.robolectric.android.controller.ActivityController<ChatActivity> openChatScreen() {
        PersonCenterActivity profile = tapChat("10003");
        TestServer.await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        // setup runs create, start and resume; the controller is returned so a test can recreate
        // the activity.
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
    }

    /** A short tap at (x, y) of the view, as a finger gives it. */
    static void tap(View v, float x, float y) {
        // Down and up share one timestamp, a zero-length press that reads as a tap rather than a
        // long press; x and y are relative to v.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void tapCell(GridView grid, int index) {
        View cell = grid.getChildAt(index);
        // Cell bounds are in grid coordinates, so this taps the cell's centre, e.g. left 100 and
        // width 50 give x 125.
        tap(grid, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
    }

    @Test
    public void emojiTappedInThePanelGoIntoTheInputAndItsDeleteKeyTakesOneWhole() {
        ChatActivity chat = openChat();
        EditText input = chat.findViewById(R.id.chat_input_edit);
        // with the input empty the send button opens the emoji panel
        chat.findViewById(R.id.voice_button).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = Screens.fragment(chat, EmojiFragment.class).getView().findViewById(R.id.pad);
        // More than 17 cells guarantees index 17 exists.
        assertTrue(grid.getChildCount() > 17);
        tapCell(grid, 1);
        tapCell(grid, 0);
        // Tapping cell 1 then cell 0 appends their tokens in tap order.
        assertEquals("[大笑][微笑]", input.getText().toString());
        tapCell(grid, 17);
        // Cell 17 removes the whole last bracketed token, not one character.
        assertEquals("[大笑]", input.getText().toString());
    }

    @Test
    public void theEmojiPanelStillFillsTheInputAfterARotation() {
        org.robolectric.android.controller.ActivityController<ChatActivity> chat = openChatScreen();
        chat.get().findViewById(R.id.voice_button).performClick();
        ShadowLooper.idleMainLooper();
        chat.recreate(); // as on a rotation
        // Idles so the recreated activity finishes starting before its button is tapped.
        ShadowLooper.idleMainLooper();
        chat.get().findViewById(R.id.voice_button).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = Screens.fragment(chat.get(), EmojiFragment.class).getView().findViewById(R.id.pad);
        assertTrue(grid.getChildCount() > 17);
        tapCell(grid, 0);
        // After recreation the panel writes into the new activity's input.
        assertEquals("[微笑]", ((EditText) chat.get().findViewById(R.id.chat_input_edit)).getText().toString());
    }

    @Test
    public void aLocationPickedOnTheMapIsSentShownAndOpens() {
        // Permissions and a GPS last-known fix give the map picker a location whose coordinates
        // are asserted later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        ChatActivity chat = openChat();
        // the "more" toggle slides up the panel that holds the location button
        chat.findViewById(R.id.btn_more).performClick();
        View panel = chat.findViewById(R.id.chat_input_extra_panel);
        // The panel slides in by translationY, so reaching 0 means it is fully up.
        Screens.await(() -> panel.getTranslationY() == 0f);
        assertTrue(chat.findViewById(R.id.tv_add_location).isShown());
        chat.findViewById(R.id.tv_add_location).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(SendLocationAcitivity.class.getName(), pick.getComponent().getClassName());
        // Window focus is given as well as setup before the picker is used.
        SendLocationAcitivity map = Robolectric.buildActivity(SendLocationAcitivity.class, pick).setup().windowFocusChanged(true).get();
        // lastLocation being set means the picker has a fix to send.
        Screens.await(() -> field(map, "lastLocation") != null);
        ((TitleView) map.findViewById(R.id.title_view)).getRightTextView().performClick();
        assertTrue(map.isFinishing());
        // The picker's result is handed back to the chat by hand, since the two activities are
        // built separately.
        shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(map).getResultIntent());

        TestServer.await(() -> server.state.find("chats", "toJid", "10003") != null);
        JsonObject sent = server.state.find("chats", "toJid", "10003");
        // Type 3 is what this test expects for a location message; the latitude arrives unchanged.
        assertEquals(3, sent.get("type").getAsInt());
        assertEquals("31.25", sent.getAsJsonObject("content").get("lat").getAsString());
        androidx.recyclerview.widget.RecyclerView list = chat.findViewById(R.id.message_list);
        Screens.await(() -> { // the list is a screen high now: the row is seen once scrolled to
            // Scrolling on every poll keeps the newest row in view as the list updates.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return chat.findViewById(R.id.loc_text) != null && chat.findViewById(R.id.loc_text).isShown();
        });

        chat.findViewById(R.id.content_container).performClick(); // the row's tap opens the map
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(ViewLocationAcitivity.class.getName(), view.getComponent().getClassName());
        ViewLocationAcitivity shown = Robolectric.buildActivity(ViewLocationAcitivity.class, view).setup().windowFocusChanged(true).get();
        // The map object is read by reflection to check the camera centres on the sent fix within
        // 0.001.
        com.amap.api.maps2d.AMap amap = (com.amap.api.maps2d.AMap) field(shown, "aMap");
        assertEquals(31.25, amap.getCameraPosition().target.latitude, 0.001);
        assertEquals(121.5, amap.getCameraPosition().target.longitude, 0.001);
    }

    @Test
    public void stoppingAVoiceMessageGivesBackTheAudioMode() throws Exception {
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.amr");
        voice.createNewFile();
        // The media shadow needs info registered for this path: a duration of 5000 ms and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VoiceMessage message = new VoiceMessage();
        message.setFilePath(voice.getPath());
        VoiceMessagePlayer player = VoiceMessagePlayer.getInstance();
        player.play(message, true, null);
        ShadowLooper.idleMainLooper();
        assertTrue(player.isMessagePlaying(message));
        player.stop(); // as a tap on the playing message does
        // Stopping must put the audio mode back to normal.
        assertEquals(AudioManager.MODE_NORMAL, RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).getMode());
    }

    static Object field(Object o, String name) {
        try {
            return MessageHubJobTest.field(o, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
