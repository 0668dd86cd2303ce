package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.entity.Message;
import com.belvinia.evnenia.entity.TextMessage;
import com.belvinia.im.IMPush;
import com.belvinia.im.Token;
import com.belvinia.im.service.IMService;

import app.chat.db.MessageDb;
import app.chat.db.UserSettings;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.AppServer;

/** J39: the IM client connects to the IM stand-in; a chat message from another user arrives and is stored. */
@RunWith(RobolectricTestRunner.class)
public class ImJobTest {
    private AppServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        UserSettings.Companion.getInstance().initPreferences();
        MessageDb.closeDB(); // each test is a fresh device: no database of an earlier test's user
        server = TestServer.reset();
        app = RuntimeEnvironment.getApplication();
        // IMPush keeps the first Application it saw; each test has a new one
        java.lang.reflect.Field held = IMPush.class.getDeclaredField("imPush");
        held.setAccessible(true);
        held.set(null, null);
    }

    /** Plays the system: runs the IM service the app asked to start. */
    private ServiceController<IMService> runImService() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (IMService.class.getName().equals(started.getComponent().getClassName())) {
                return Robolectric.buildService(IMService.class, started).create().startCommand(0, 1);
            }
        }
        throw new AssertionError("IMService not started");
    }

    /** Another user, on another device, sends a text chat message over the app server's HTTP API. */
    static void sendChat(AppServer server, String fromJid, String toJid, String text) throws Exception {
        String token;
        synchronized (server) {
            token = server.state.login(server.state.find("users", "jid", fromJid));
        }
        String content = "{\"user\":{\"jid\":\"" + toJid + "\"},\"type\":0,\"content\":{\"text\":\"" + text + "\"}}";
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "chat/sendMessage.json").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("access_token=" + token + "&content=" + URLEncoder.encode(content, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":1"));
    }

    @Test
    public void messageFromAnotherUserArrivesAndIsStored() throws Exception {
        TestServer.login("alice", "alice123");
        runImService();
        TestServer.await(() -> server.log.contains("im open 10001"));
        sendChat(server, "10003", "10001", "hello alice");
        sendChat(server, "10002", "10001", "hi from bob");
        TestServer.await(() -> MessageDb.getMessagesByUserJid(app, "10002", 10, 0, false).size() == 1
                && MessageDb.getMessagesByUserJid(app, "10003", 10, 0, false).size() == 1);
        List<Message> fromCarol = MessageDb.getMessagesByUserJid(app, "10003", 10, 0, false);
        assertEquals("hello alice", ((TextMessage) fromCarol.get(0)).getText());
        TestServer.await(() -> server.log.stream().filter(l -> l.startsWith("im ack ")).count() == 2);
    }

    @Test
    public void refusedTokenTriggersTheRefresh() {
        TestServer.login("alice", "alice123");
        // the IM client holds a token the server no longer knows
        IMPush.getInstance(app).setToken("stale-token");
        runImService();
        TestServer.await(() -> server.log.contains("im refused token"));
        // the 52 frame reaches PushMessageReceiver, whose refresh hands the login's token over and reconnects
        TestServer.await(() -> UserSettings.Companion.getInstance().getAccessToken().equals(Token.getIMToken(app)));
        runImService();
        TestServer.await(() -> server.log.contains("im open 10001"));
    }

    /** Stopping the IM service ends the connection: the client does not open it again on its own. */
    @Test
    public void stoppedServiceDoesNotReconnect() throws Exception {
        TestServer.login("alice", "alice123");
        ServiceController<IMService> service = runImService();
        TestServer.await(() -> server.log.contains("im open 10001"));
        service.destroy();
        Thread.sleep(3000);
        assertEquals(1, server.log.stream().filter("im open 10001"::equals).count());
    }
}
