package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.api.PushApi;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.service.PushMessageDisposeService;
import com.belvinia.gpns.android.d.ResponseDispatcher;
import com.belvinia.gpns.android.service.PushSDKService;
import com.google.gson.JsonObject;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import app.chat.db.MessageDb;
import app.chat.db.UserSettings;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;
import stubserver.ImRoutes;
import stubserver.PushServer;

/** J40: push messages (Xiaomi stand-in's receiver, and the app's own push SDK through the push stand-in). */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    private AppServer server;
    private Application app;

    @Before
    public void setUp() {
        UserSettings.Companion.getInstance().initPreferences();
        MessageDb.closeDB(); // each test is a fresh device: no database of an earlier test's user
        server = TestServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** The broadcast the Xiaomi push stand-in delivers to the app's receiver. */
    private void xiaomi(String content, boolean clicked) {
        MiPushMessage message = new MiPushMessage();
        Map<String, String> extra = new HashMap<>();
        extra.put("content", content);
        message.setExtra(extra);
        // The intent is limited to the app's package; clicked is true for a tapped notification
        // and false for a silent delivery.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message).putExtra(PushMessageReceiver.EXTRA_CLICKED, clicked));
        // Broadcast receivers run on the main looper, so idling it delivers the message before the
        // caller checks started activities or stored rows.
        shadowOf(app.getMainLooper()).idle();
    }

    @Test
    public void tappedNewsPushOpensTheLinkAndMessagePushOpensTheTab() {
        // A type-1 news address carrying link_id 102 must open CommentActivity, with a pushLink
        // extra whose title matches link 102.
        xiaomi("evnenia://news?type=1&data={\"data\":{\"link_id\":102}}", true);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("City opens three new libraries", ((Link) opened.getSerializableExtra("pushLink")).getTitle());

        // A type-3 message address instead opens MainActivity with curIndex 1.
        xiaomi("evnenia://msg?type=3&data={\"content\":{\"type\":4,\"id\":\"7\"}}", true);
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("curIndex", -1));
    }

    @Test
    public void deliveredChatPushIsStoredAndUnknownTypeIsIgnored() {
        TestServer.login("alice", "alice123");
        // An address of an unhandled kind starts no screen.
        xiaomi("evnenia://other?type=9&data={\"data\":{}}", true);
        assertNull(shadowOf(app).getNextStartedActivity());
        // An untapped type-3 chat push from jid 10002 is stored rather than opened; the wait polls
        // the message database until exactly one message from that jid is there.
        xiaomi("evnenia://msg?type=3&data={\"content\":{\"type\":0,\"id\":\"55\",\"content\":{\"text\":\"pushed hi\"},\"user\":{\"jid\":\"10002\",\"nick\":\"bob\"}}}", false);
        TestServer.await(() -> MessageDb.getMessagesByUserJid(app, "10002", 10, 0, false).size() == 1);
    }

    @Test
    public void ownPushSdkRegistersAndHandsThePushToTheApp() {
        // The push routes belong to the same server that reset() produced, so the service
        // registers against it.
        PushServer push = ImRoutes.of(server).push;
        // the app's start has the push service started (the system runs it first) and asks it to register
        Robolectric.buildService(PushSDKService.class).create().startCommand(0, 1);
        // startPush may start other services too; the loop drains started-service intents until it
        // reaches the one for PushSDKService.
        new PushApi(app).startPush();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!PushSDKService.class.getName().equals(started.getComponent().getClassName()));
        // Registration is done once the push server holds at least one client id; the first one is
        // used from here on.
        TestServer.await(() -> !push.clientIds().isEmpty());
        // the service's "<package>.registration" answer reaches the app's PushRegReceiver
        TestServer.await(() -> push.clientIds().get(0).equals(app.getSharedPreferences("msg_badge", 0).getString("client_id", "")));
        // The pushed content is type 1 with id 101. push returns the message id that the last wait
        // uses to check the acknowledgement.
        JsonObject content = new JsonObject();
        content.addProperty("type", 1);
        content.addProperty("id", 101);
        String messageId = push.push(push.clientIds().get(0), content);
        // A one-element array lets the lambda keep the intent it found; other started services are
        // read and dropped while waiting.
        Intent[] handed = new Intent[1];
        TestServer.await(() -> {
            Intent i = shadowOf(app).getNextStartedService();
            if (i != null && ResponseDispatcher.ACTION_MESSAGE.equals(i.getAction())) {
                handed[0] = i;
            }
            return handed[0] != null;
        });
        // The SDK must pass the pushed JSON unchanged as the message extra.
        assertEquals(content.toString(), handed[0].getStringExtra("message"));
        // the app's push service shows the pushed link as a notification
        Robolectric.buildService(PushMessageDisposeService.class, handed[0]).create().startCommand(0, 1);
        // The notification id is the pushed id 101, and its ticker text must equal link 101's
        // title as the server stores it.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestServer.await(() -> shadowOf(notifications).getNotification(101) != null);
        assertEquals(server.state.find("links", "id", 101).get("title").getAsString(),
                shadowOf(notifications).getNotification(101).tickerText.toString());
        // Both command entries must be in the server's log by now.
        assertTrue(server.log.contains("push command 1") && server.log.contains("push command 2"));
        // The server must end up marking this message id as acknowledged.
        TestServer.await(() -> push.acked(messageId));
    }
}
