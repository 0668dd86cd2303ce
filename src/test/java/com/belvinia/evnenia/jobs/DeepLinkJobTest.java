package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.BrowserActivity;
import com.belvinia.evnenia.activity.ChatActivity;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.FeedbackAvtivity;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.activity.PersonCenterActivity;
import com.belvinia.evnenia.activity.PublishLinkActivity;
import com.belvinia.evnenia.activity.SectionActivity;
import com.belvinia.evnenia.activity.StartupActivity;
import com.belvinia.evnenia.entity.User;

import app.chat.db.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J38: evnenia:// links from the launcher's intent data, MainActivity's new intents and in-app pages. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {
    private Application app;

    @Before
    public void setUp() {
        // Preferences are set up and the privacy flag set before any activity is built in these
        // tests.
        UserSettings.Companion.getInstance().initPreferences();
        UserSettings.Companion.getInstance().setPrivacyReaded(true);
        TestServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Pops the next queued intent and fails, naming the expected screen, when nothing was started
     * or another class was.
     */
    private Intent next(Activity from, Class<?> expected) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started for " + expected.getSimpleName(), started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void linkOpenedFromOutsideGoesThroughTheSplashToTheLinksComments() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("evnenia://comments?linksId=101")).setPackage(app.getPackageName());
        // The manifest's intent filter sends the VIEW intent to StartupActivity; the package is
        // set so only this app's activities can match.
        assertEquals(StartupActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class,
                view.setClassName(app, StartupActivity.class.getName())).setup().get();
        // Runs tasks posted to the main looper so the splash is ready before its text_item2 is
        // tapped.
        ShadowLooper.idleMainLooper();
        startup.findViewById(R.id.text_item2).performClick();
        Intent main = next(startup, MainActivity.class);
        // The address reaches MainActivity unchanged as the actionUrl extra, not as intent data.
        assertEquals("evnenia://comments?linksId=101", main.getStringExtra("actionUrl"));

        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // MainActivity opens the address from a posted task, so the looper is idled before reading
        // the started CommentActivity.
        ShadowLooper.idleMainLooper();
        Intent opened = next(home, CommentActivity.class);
        assertEquals(101, opened.getIntExtra("linksId", 0));
        CommentActivity comments = PostsUi.onTop(Robolectric.buildActivity(CommentActivity.class, opened).setup().get());
        TestServer.await(() -> PostsUi.text(comments.findViewById(R.id.commentList), "Builds got twice as fast for me.") != null);
    }

    @Test
    public void mainActivityRoutesEachHostToItsScreenAndIgnoresAnUnknownOne() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        MainActivity home = controller.get();
        ShadowLooper.idleMainLooper();
        // Drains whatever the home screen started on creation, so each later next sees only the
        // intent caused by a newIntent.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the home screen opened on its own
        }

        controller.newIntent(new Intent(app, MainActivity.class).setData(Uri.parse("evnenia://chat?jid=10002")));
        // The jid query parameter ends up in the User extra handed to ChatActivity.
        assertEquals("10002", ((User) next(home, ChatActivity.class).getSerializableExtra("user")).getJid());
        controller.newIntent(new Intent(app, MainActivity.class).setData(Uri.parse("evnenia://member?jid=10003")));
        assertEquals("10003", ((User) next(home, PersonCenterActivity.class).getSerializableExtra("user")).getJid());
        // the seed's topic banner
        String banner = TestServer.start().state.find("operations", "name", "Open Source").get("actionUrl").getAsString();
        controller.newIntent(new Intent(app, MainActivity.class).setData(Uri.parse(banner)));
        next(home, SectionActivity.class);
        // Opening the section also sets the app's current topic, whose id is checked as "1".
        assertEquals("1", ((EvneNiaApp) app).getCurrentTopic().getId());
        controller.newIntent(new Intent(app, MainActivity.class).setData(Uri.parse("evnenia://feedback")));
        next(home, FeedbackAvtivity.class);
        controller.newIntent(new Intent(app, MainActivity.class)
                .setData(Uri.parse("evnenia://url?url=" + Uri.encode("https://example.org/story?id=7"))));
        assertEquals("https://example.org/story?id=7", next(home, BrowserActivity.class).getStringExtra("url"));
        // an outside web address is offered for publishing
        controller.newIntent(new Intent(app, MainActivity.class).setData(Uri.parse("https://example.org/a-story")));
        assertEquals("https://example.org/a-story", next(home, PublishLinkActivity.class).getStringExtra("link"));

        // an evnenia link with a host the handler doesn't know opens nothing: the home screen stays
        controller.newIntent(new Intent(app, MainActivity.class).setData(Uri.parse("evnenia://nosuchpage?id=1")));
        // An unknown host starts nothing and the home screen does not finish.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void linkTappedInAnInAppPageOpensItsScreen() {
        // The page is loaded from the test server's base address, so the WebView has a client set
        // before the link is tapped.
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, new Intent(app, BrowserActivity.class)
                .putExtra("url", TestServer.start().baseUrl() + "page/about")).setup().get();
        WebView web = page.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "evnenia://member?jid=10002");
        assertEquals("10002", ((User) next(page, PersonCenterActivity.class).getSerializableExtra("user")).getJid());
    }
}
