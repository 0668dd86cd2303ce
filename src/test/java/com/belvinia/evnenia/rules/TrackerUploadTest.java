package com.belvinia.evnenia.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.analytics.EventLogger;
import app.chat.db.UserSettings;
import stubserver.AppServer;

/** Events logged through EventLogger reach the server's stat upload in the tracker's batch form. */
@RunWith(RobolectricTestRunner.class)
public class TrackerUploadTest {
    private AppServer server;

    @Before
    public void setUp() {
        UserSettings.Companion.getInstance().initPreferences();
        server = TestServer.reset();
    }

    /** The uploaded events whose JSON holds the text. */
    private List<JsonObject> uploaded(String text) {
        List<JsonObject> out = new ArrayList<>();
        try {
            for (JsonElement e : server.state.table("statEvents").deepCopy()) {
                if (e.toString().contains(text)) {
                    out.add(e.getAsJsonObject());
                }
            }
        } catch (java.util.ConcurrentModificationException e) {
            return new ArrayList<>(); // the stand-in is adding rows: look again
        }
        return out;
    }

    /** A screen started and stopped: the app goes to the background, which flushes the queue. */
    private static void toBackground() {
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
    }

    @Test
    public void queuedEventsGoUpOnceUnderTheUsersHeaderWhenTheAppGoesToTheBackground() {
        EventLogger.logEvent("shareClick", "before-consent"); // dropped: the privacy notice is not read yet
        UserSettings.Companion.getInstance().setPrivacyReaded(true);
        ((EvneNiaApp) RuntimeEnvironment.getApplication()).initServices(); // what consenting runs
        TestServer.login("alice", "alice123");
        EventLogger.setLoggedIn(true); // as the login screen does: the header is rebuilt for the user
        long before = System.currentTimeMillis();
        EventLogger.logEvent("shareClick", "first-batch");
        toBackground();
        TestServer.await(() -> uploaded("first-batch").size() == 1 && uploaded("\"login\"").size() == 1);

        JsonObject event = uploaded("first-batch").get(0);
        assertEquals("shareClick", event.get("tag").getAsString());
        JsonObject content = event.getAsJsonObject("content");
        assertEquals("first-batch", content.get("label").getAsString());
        assertTrue(content.get("time").getAsLong() >= before);
        JsonObject head = event.getAsJsonObject("header").getAsJsonObject("head");
        assertEquals(2, head.get("os").getAsInt());
        assertFalse(head.get("ver").getAsString().isEmpty());
        assertEquals("10001", head.get("jid").getAsString()); // alice
        assertEquals(head, uploaded("\"login\"").get(0).getAsJsonObject("header").getAsJsonObject("head"));
        assertTrue(uploaded("before-consent").isEmpty());

        // the queue was emptied: the next background sends only what was logged since
        EventLogger.logEvent("shareClick", "second-batch");
        toBackground();
        TestServer.await(() -> uploaded("second-batch").size() == 1);
        assertEquals(1, uploaded("first-batch").size());
    }
}
