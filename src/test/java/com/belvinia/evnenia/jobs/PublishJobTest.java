/*
 * Robolectric tests of publishing. Each test opens the publish menu, taps one choice, and drives
 * the next screen from the intent the menu recorded. A text post goes menu → editor → comment
 * page. A link post goes menu → link entry → editor → comment page. setUp runs in a fixed order:
 * preferences, server reset, subject list, login. So every publish reaches the server as a
 * signed-in user, and the results are checked both on screen and in the server's stored rows.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.PublishLinkActivity;
import com.belvinia.evnenia.activity.PublishLinkAndText;
import com.belvinia.evnenia.activity.PublishSelectActivity;
import com.belvinia.evnenia.api.SubjectApi;
import com.google.gson.JsonObject;

import app.chat.db.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** J16, J17: publishing a text post and a link post from the publish menu. */
@RunWith(RobolectricTestRunner.class)
public class PublishJobTest {
    private AppServer server;

    @Before
    public void setUp() {
        UserSettings.Companion.getInstance().initPreferences();
        // Each test gets a fresh server, so the rows found by title come only from this test's
        // publishing.
        server = TestServer.reset();
        new SubjectApi(EvneNiaApp.appContext).initSubjects(); // as the splash screen does at the app's start
        // Publishing is done as this user; the text-post test checks the stored submitter of the
        // new row.
        TestServer.login("alice", "alice123");
    }

    /** The publish menu as the main screen's publish tab opens it, with one choice tapped. */
    private Intent choose(int choice) {
        // setup() takes the menu through create, start and resume, so its choice views exist and
        // respond to clicks.
        Activity menu = Robolectric.buildActivity(PublishSelectActivity.class,
                new Intent(EvneNiaApp.appContext, PublishSelectActivity.class)).setup().get();
        menu.findViewById(choice).performClick();
        // A choice makes the menu finish itself; the intent it started is returned for the caller
        // to build next, since nothing navigates on its own here.
        assertTrue(menu.isFinishing());
        return shadowOf(menu).getNextStartedActivity();
    }

    /** Publishes with the title typed, then opens the comment page the publish screen starts. */
    private CommentActivity publish(Intent editor, String title) {
        // The editor is marked as the top task before use, since Robolectric's activity manager
        // otherwise has an empty task list.
        PublishLinkAndText screen = PostsUi.onTop(Robolectric.buildActivity(PublishLinkAndText.class, editor).setup().get());
        ((TextView) screen.findViewById(R.id.et_title)).setText(title);
        screen.findViewById(R.id.btn_publish).performClick();
        // The editor's next started activity is only read after it finishes; reading it earlier
        // could find no intent yet.
        TestServer.await(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        // Finding the typed title in the comment page's window shows the page was handed the new
        // post.
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, next).setup().get();
        assertNotNull(PostsUi.text(comments.getWindow().getDecorView(), title));
        return comments;
    }

    @Test
    public void textPostIsPublishedAndOpensItsComments() {
        Intent editor = choose(R.id.pub_text);
        assertEquals(PublishLinkAndText.class.getName(), editor.getComponent().getClassName());
        publish(editor, "Morning thoughts on tides");
        JsonObject row = server.state.find("links", "title", "Morning thoughts on tides");
        assertEquals("10001", row.get("submitted_user_jid").getAsString());
        // A text post is stored with an empty url, unlike the link post below, which keeps the
        // typed address.
        assertEquals("", row.get("url").getAsString());
    }

    @Test
    public void emptyTitleIsRefused() {
        PublishLinkAndText screen = PostsUi.onTop(Robolectric.buildActivity(PublishLinkAndText.class, choose(R.id.pub_text)).setup().get());
        screen.findViewById(R.id.btn_publish).performClick();
        // With no title, tapping publish shows the title_needed toast and the editor stays open.
        assertEquals(screen.getString(R.string.title_needed), PostsUi.toast());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void linkPostFetchesTheTitleAndPublishes() {
        Intent start = choose(R.id.pub_link);
        PublishLinkActivity entry = PostsUi.onTop(Robolectric.buildActivity(PublishLinkActivity.class, start).setup().get());
        // The address points at the test server's own page, so the entry screen's fetch is
        // answered locally.
        String url = server.baseUrl() + "page/103.html";
        ((TextView) entry.findViewById(R.id.editText)).setText(url);
        entry.findViewById(R.id.send_button).performClick();
        // The entry screen finishes once its send has been handled, and only then is its started
        // editor read.
        TestServer.await(entry::isFinishing);
        Intent editor = shadowOf(entry).getNextStartedActivity();
        assertEquals(PublishLinkAndText.class.getName(), editor.getComponent().getClassName());
        publish(editor, "Tides, explained again");
        JsonObject row = server.state.find("links", "title", "Tides, explained again");
        // The stored url is exactly the one typed on the entry screen, carried through the editor.
        assertEquals(url, row.get("url").getAsString());
    }

    @Test
    public void emptyUrlPublishesNothing() {
        PublishLinkActivity entry = PostsUi.onTop(Robolectric.buildActivity(PublishLinkActivity.class, choose(R.id.pub_link)).setup().get());
        entry.findViewById(R.id.send_button).performClick();
        // Sending with the field empty shows publish_nothing.
        assertEquals(entry.getString(R.string.publish_nothing), PostsUi.toast());
        // an address with a space is refused as no link
        ((TextView) entry.findViewById(R.id.editText)).setText("example .org/a");
        entry.findViewById(R.id.send_button).performClick();
        // The second refusal is checked against a fixed literal rather than a string resource, and
        // the screen stays open.
        assertEquals("不是有效的链接地址", PostsUi.toast());
        assertFalse(entry.isFinishing());
    }
}
