/*
 * Opens each older publish screen directly, with the intent extra that screen reads, fills the
 * form, taps send, and checks the stored post on the stub server. send holds the shared ending:
 * the screen must finish, show the expected toast, and open the comment page.
 * EvneNiaApp.currentLink must carry the new title, and the server row must belong to the logged-in
 * user. setUp loads preferences, resets the server, loads subjects as the splash screen does, and
 * logs in, so each screen starts with subjects and a session. The last test covers a refused
 * title, where nothing is stored.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.PublishImgActivity;
import com.belvinia.evnenia.activity.PublishLinkEditActivity;
import com.belvinia.evnenia.activity.PublishTextActivity;
import com.belvinia.evnenia.api.SubjectApi;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.mine.PublishActivity;
import com.google.gson.JsonObject;

import app.chat.db.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.AppServer;

/**
 * J19: the older publish screens publish through the same requests. Nothing in the code starts them;
 * each opens with the extras it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderPublishJobTest {
    private AppServer server;

    @Before
    public void setUp() {
        UserSettings.Companion.getInstance().initPreferences();
        server = TestServer.reset();
        new SubjectApi(EvneNiaApp.appContext).initSubjects(); // as the splash screen does at the app's start
        TestServer.login("alice", "alice123");
    }

    private static <T extends Activity> T open(Class<T> screen, String key, java.io.Serializable value) {
        // A null key opens the screen with no extra. The value must be Serializable; a Link, a
        // File and a PublishActivity.Type are passed this way here.
        Intent intent = new Intent(EvneNiaApp.appContext, screen);
        if (key != null) {
            intent.putExtra(key, value);
        }
        return PostsUi.onTop(Robolectric.buildActivity(screen, intent).setup().get());
    }

    /** Taps send, waits for the screen to close, checks the toast and the comment page it opens; returns the stored post. */
    private JsonObject send(Activity screen, int button, int toast, String title) {
        // The next started intent is read after the screen finishes, so it is the comment page
        // opened on success. The server row is looked up by title, so each test uses a title of
        // its own.
        screen.findViewById(button).performClick();
        TestServer.await(screen::isFinishing);
        assertEquals(screen.getString(toast), PostsUi.toast());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(title, EvneNiaApp.currentLink.getTitle());
        JsonObject row = server.state.find("links", "title", title);
        assertEquals("10001", row.get("submitted_user_jid").getAsString());
        return row;
    }

    @Test
    public void textScreenPublishesAScoff() {
        PublishTextActivity screen = open(PublishTextActivity.class, null, null);
        ((TextView) screen.findViewById(R.id.edit)).setText("Low tide at noon");
        JsonObject row = send(screen, R.id.btn_send, R.string.toast_publish_succeed, "Low tide at noon");
        // Without a link, the url column is stored empty and the post lands on subject 2.
        assertEquals("", row.get("url").getAsString());
        assertEquals(2, row.get("subject_id").getAsInt());
    }

    @Test
    public void linkEditScreenPublishesTheLink() {
        Link link = new Link();
        // The link's url is a page on the stub server. The stored row must keep that url exactly,
        // together with the typed summary.
        link.setUrl(server.baseUrl() + "page/103.html");
        PublishLinkEditActivity screen = open(PublishLinkEditActivity.class, "link", link);
        ((TextView) screen.findViewById(R.id.edit_title)).setText("Tide tables explained");
        ((TextView) screen.findViewById(R.id.edit_summary)).setText("Why two a day");
        JsonObject row = send(screen, R.id.btn_send, R.string.toast_publish_succeed, "Tide tables explained");
        assertEquals(link.getUrl(), row.get("url").getAsString());
        assertEquals("Why two a day", row.get("summary").getAsString());
    }

    @Test
    public void pictureScreenUploadsThenPublishes() throws Exception {
        // A real 40×30 PNG is written to a temp file so the screen has an image to send. Exactly
        // one upload must reach the server, and the post's img_url must end with that upload's
        // key.
        File picture = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        PublishImgActivity screen = open(PublishImgActivity.class, "file", picture);
        ((TextView) screen.findViewById(R.id.edit)).setText("Harbour at dusk");
        JsonObject row = send(screen, R.id.btn_send, R.string.toast_publish_succeed, "Harbour at dusk");
        assertEquals(1, server.state.uploads.size());
        assertTrue(row.get("img_url").getAsString().endsWith(server.state.uploads.keySet().iterator().next()));
    }

    @Test
    public void fullerPublishScreenPublishesText() {
        PublishActivity screen = open(PublishActivity.class, "publish_type", PublishActivity.Type.TEXT);
        ((TextView) screen.findViewById(R.id.et_title)).setText("Storm warnings, old style");
        JsonObject row = send(screen, R.id.publish, R.string.publish_success, "Storm warnings, old style");
        assertEquals(4, row.get("subject_id").getAsInt()); // 段子, the subject a text post starts on
    }

    @Test
    public void fullerPublishScreenPublishesALink() {
        Link link = new Link();
        link.setUrl(server.baseUrl() + "page/103.html");
        link.setTitle("Tide tables");
        // Two extras are needed here, so the intent is built by hand instead of through open. The
        // link's title must be prefilled, and it is then replaced before sending.
        Intent intent = new Intent(EvneNiaApp.appContext, PublishActivity.class)
                .putExtra("publish_type", PublishActivity.Type.LINK).putExtra("link", link);
        PublishActivity screen = PostsUi.onTop(Robolectric.buildActivity(PublishActivity.class, intent).setup().get());
        assertEquals("Tide tables", ((TextView) screen.findViewById(R.id.et_title)).getText().toString());
        ((TextView) screen.findViewById(R.id.et_title)).setText("Tide tables, read again");
        JsonObject row = send(screen, R.id.publish, R.string.publish_success, "Tide tables, read again");
        assertEquals(link.getUrl(), row.get("url").getAsString());
    }

    @Test
    public void fullerPublishScreenRefusesALinkInTheTitle() {
        PublishActivity screen = open(PublishActivity.class, "publish_type", PublishActivity.Type.TEXT);
        ((TextView) screen.findViewById(R.id.et_title)).setText("See http://example.com/x now");
        // A title containing a URL is refused with a toast before anything is stored. The screen
        // stays open, and no link with that title exists on the server.
        screen.findViewById(R.id.publish).performClick();
        assertEquals(screen.getString(R.string.publish_title_not_support_link), PostsUi.toast());
        assertFalse(screen.isFinishing());
        assertNull(server.state.find("links", "title", "See http://example.com/x now"));
    }
}
