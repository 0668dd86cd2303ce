package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.ChatActivity;
import com.belvinia.evnenia.activity.PersonCenterActivity;
import com.belvinia.evnenia.entity.User;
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

import stubserver.AppServer;

/** J29: a chat opened from a profile; the paid-chat gate refuses when the balance can't pay. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    private AppServer server;

    @Before
    public void setUp() {
        UserSettings.Companion.getInstance().initPreferences();
        server = TestServer.reset();
        TestServer.login("alice", "alice123");
    }

    /** Opens the profile of jid as BaseActivity.openUserProfile does and taps its chat button. */
    static PersonCenterActivity tapChat(String jid) {
        User user = new User();
        user.setJid(jid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonCenterActivity.class).putExtra("user", user);
        PersonCenterActivity profile = Robolectric.buildActivity(PersonCenterActivity.class, intent).setup().get();
        TestServer.await(() -> !Boolean.TRUE.equals(field(profile, "loadingInfo")));
        profile.findViewById(2131361979).performClick();
        return profile;
    }

    static Dialog awaitDialog(int titleRes, Object arg) {
        String title = RuntimeEnvironment.getApplication().getString(titleRes, arg);
        TestServer.await(() -> {
            // the loading dialog shows first, while the request is out
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d != null && d.isShowing() ? d.findViewById(R.id.title_text_view) : null;
            return t != null && title.equals(t.getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aFreeChatSendsTextThatWaitsForItsRecipient() {
        PersonCenterActivity profile = tapChat("10003");
        TestServer.await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        EditText input = chat.findViewById(R.id.chat_input_edit);

        // Mistake: blank input sends nothing.
        input.setText("   ");
        chat.findViewById(R.id.voice_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(server.state.table("chats").isEmpty());

        input.setText("Hello carol");
        chat.findViewById(R.id.voice_button).performClick();
        TestServer.await(() -> server.state.find("chats", "toJid", "10003") != null);
        JsonObject sent = server.state.find("chats", "toJid", "10003");
        assertEquals("10001", sent.get("fromJid").getAsString());
        assertEquals("", input.getText().toString());
        TestServer.await(() -> MessageHubJobTest.text(chat.getWindow().getDecorView(), "Hello carol") != null);
    }

    @Test
    public void aPaidChatWithNoBalanceShowsTheBalanceDialogAndOpensNoChat() {
        PersonCenterActivity profile = tapChat("10002");
        Dialog pay = awaitDialog(R.string.confirm_chat, "5");
        pay.findViewById(R.id.positive_button).performClick();
        Dialog low = awaitDialog(R.string.balance_insufficent, "5");
        assertTrue(low.isShowing());
        assertNull(shadowOf(profile).getNextStartedActivity());
        assertTrue(server.state.table("chatPaid").isEmpty());
    }

    static Object field(Object o, String name) {
        try {
            return MessageHubJobTest.field(o, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
