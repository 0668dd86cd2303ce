/*
 * Drives the app's reading screens under Robolectric against the test server. Each test builds an
 * activity from an intent and acts on its views, or calls its web page's JavaScript bridge
 * directly. It then checks the next started screen, the views, or the server's state. setUp
 * replaces the server field before each test, and await and ups read it, so the rows each test
 * seeds are the rows its taps change. Asynchronous results are polled with await, which adds the
 * server's request log to a timeout failure.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.BigImageActivity;
import com.belvinia.evnenia.activity.ChatActivity;
import com.belvinia.evnenia.activity.ContentActivity;
import com.belvinia.evnenia.activity.DetailActivity;
import com.belvinia.evnenia.activity.DetailX5Activity;
import com.belvinia.evnenia.activity.DynamicActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.activity.PersonCenterActivity;
import com.belvinia.evnenia.activity.PreviewImageActivity;
import com.belvinia.evnenia.activity.ReadModeDetailActivity;
import com.belvinia.evnenia.activity.SpaceImageDetailActivity;
import com.belvinia.evnenia.activity.adapter.LinkViewHolder;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.frament.LaterFragment;
import com.belvinia.evnenia.frament.MainLinkFragment;
import com.belvinia.evnenia.frament.SectionFragment;
import com.belvinia.evnenia.view.tablayout.SlidingScaleTabLayout;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;
import stubserver.State;

/** J5 (reader mode, the X5 page, the content page), J6 (remove-up from a row, read later), J8 (big pictures, chat preview). */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobTest {
    /**
     * Replaced in setUp before every test; tests seed links, uploads and rows in its state and
     * read votes, read-later rows and chats back from it.
     */
    private AppServer server;

    @Before
    public void setUp() {
        UserScreens.freshInstall();
        // TestServer.reset() returns the server instance this test must use; keeping it in the
        // field lets await and ups read the current one.
        server = TestServer.reset();
    }

    /** Waits for cond; a timeout names what the stand-in was asked. */
    private void await(java.util.function.BooleanSupplier cond) {
        try {
            // Screens.await signals a timeout by throwing AssertionError; it is caught only to
            // rethrow with the server's request log in the message and the first error as cause.
            Screens.await(cond);
        } catch (AssertionError e) {
            throw new AssertionError("server: " + server.log, e);
        }
    }

    private int ups(int linkId) {
        // Reads a link's stored vote count on the server, so tests check the server side of an up
        // and not just the label; link 101 reads 12 before carol's up and 13 after.
        return server.state.find("links", "id", linkId).get("ups").getAsInt();
    }

    /** Calls the app's JavaScript bridge of the web view as the page's script does. */
    private static void fromPage(WebView web, String method, String a, String b) throws Exception {
        // The bridge is the object the app registered under the name "android"; the shadow returns
        // it so the test can call it without a page script.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // getDeclaredMethod sees only methods declared on the bridge's own class with two String
        // parameters, and setAccessible lets a non-public one be called; anything the method
        // throws comes back wrapped by invoke.
        java.lang.reflect.Method m = bridge.getClass().getDeclaredMethod(method, String.class, String.class);
        m.setAccessible(true);
        m.invoke(bridge, a, b);
    }

    /** The reader screen the page started, with the article it shows. */
    private static String readerArticle(android.app.Activity page) {
        // getNextStartedActivity consumes the intent, so a page's reader launch can be read only
        // once.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ReadModeDetailActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs the reader through its lifecycle, so its web view has been given the
        // article before its last loadData is read.
        ReadModeDetailActivity reader = Robolectric.buildActivity(ReadModeDetailActivity.class, next).setup().get();
        return shadowOf((WebView) reader.findViewById(R.id.evnenia_webview)).getLastLoadData().data;
    }

    @Test
    public void readerModeFromTheDetailPageShowsTheArticle() throws Exception {
        // Link 101 comes from the server's data and is wrapped in an intent with "feed" as the
        // page it was opened from.
        Intent start = UserApi.linkIntent(RuntimeEnvironment.getApplication(), PostsUi.link(server, 101), "feed");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, start).setup().get();
        WebView web = detail.findViewById(R.id.web_view);
        // The button only asks the page to run goToReadMode(); the page's answer is then played
        // through the bridge with a title and an HTML body.
        detail.findViewById(R.id.third_button).performClick();
        assertEquals("goToReadMode()", shadowOf(web).getLastEvaluatedJavascript());
        fromPage(web, "backAndGotoReaderMode", "A new compiler release", "<p>Builds got faster.</p>");
        String article = readerArticle(detail);
        assertTrue(article, article.contains("Builds got faster.") && article.contains("A new compiler release"));

        // the top bar's "more" opens its menu; its back button and the bottom bar's close leave the page
        detail.findViewById(R.id.first_button).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        detail.findViewById(R.id.second_button).performClick();
        assertTrue(detail.isFinishing());
        // The first page is already finishing, so a second one from the same intent is needed to
        // check the close button on its own.
        DetailActivity again = Robolectric.buildActivity(DetailActivity.class, start).setup().get();
        again.findViewById(R.id.close_button).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void theX5PageLoadsVotesOffersReaderModeAndRoutesAppLinks() throws Exception {
        TestServer.login("carol", "carol123");
        // The intent carries only the fromPage extra, so the link is placed in the static
        // EvneNiaApp.currentLink before the screen is built.
        EvneNiaApp.currentLink = PostsUi.link(server, 101);
        DetailX5Activity page = Robolectric.buildActivity(DetailX5Activity.class,
                new Intent(EvneNiaApp.appContext, DetailX5Activity.class).putExtra("fromPage", "feed")).setup().get();
        // The X5 view wraps a platform WebView; getView() returns that inner view, which
        // Robolectric's shadow can inspect.
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webView)).getView();
        // Only the prefix is checked, since the test does not fix the value of the version query.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "page/101.html?version="));
        TextView up = page.findViewById(R.id.upButton);
        assertEquals("12", up.getText().toString());
        up.performClick();
        // The up reaches the server asynchronously, so both the stored count and the label are
        // polled until each reads 13.
        await(() -> ups(101) == 13 && "13".equals(up.getText().toString()));

        // the page finished: the reader check runs; the page answers that it has an article
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // The load is finished by calling onPageFinished by hand; the app answers by evaluating
        // isReaderMode() in the page.
        await(() -> "isReaderMode()".equals(shadowOf(web).getLastEvaluatedJavascript()));
        View readMode = page.findViewById(R.id.readModeButton);
        // The page's "true" answer is what should reveal the reader button, so the test waits for
        // isShown before tapping it.
        fromPage(web, "isAvailable", "true", "");
        await(readMode::isShown);
        readMode.performClick();
        assertEquals("goToReadMode()", shadowOf(web).getLastEvaluatedJavascript());
        fromPage(web, "backAndGotoReaderMode", "Compilers", "<p>Faster builds.</p>");
        assertTrue(readerArticle(page).contains("Faster builds."));

        // an evnenia: link in the page opens the app's screen
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "evnenia://member?jid=10002");
        assertEquals(PersonCenterActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    private static byte[] png() throws Exception {
        // The bytes of ImagesJobTest's PNG picture file, served as uploads so image loads get a
        // real, decodable image.
        return java.nio.file.Files.readAllBytes(ImagesJobTest.picture("png").toPath());
    }

    @Test
    public void theContentPageShowsTextAndPictureAndTheTapOpensItLarge() throws Exception {
        // The bytes are stored under the same key that the link's img_url names, so the app's GET
        // of that URL gets this picture.
        server.state.uploads.put("uploads/hills.png", png());
        server.state.find("links", "id", 106).addProperty("img_url", server.baseUrl() + "uploads/hills.png");
        EvneNiaApp.currentLink = PostsUi.link(server, 106);
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class,
                new Intent(EvneNiaApp.appContext, ContentActivity.class)).setup().get();
        View scroller = content.findViewById(R.id.content_scroller);
        // Waits for the body text in the scroller; the title view checked below holds the same
        // words without the final period.
        await(() -> Screens.texts(scroller).contains("Ten photos of autumn mountains."));
        assertEquals("Ten photos of autumn mountains", ((TextView) content.findViewById(R.id.content_title)).getText().toString());
        ImageView picture = UserScreens.view(scroller, ImageView.class);
        // The tap waits until the server has logged the image request, so the picture has begun
        // loading.
        await(() -> server.log.stream().anyMatch(l -> l.startsWith("GET uploads/hills.png")));
        picture.performClick();

        Intent big = shadowOf(content).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
        // The large-image screen gets the full image URL in the bigsrc extra.
        assertEquals(server.baseUrl() + "uploads/hills.png", big.getStringExtra("bigsrc"));
        BigImageActivity large = Robolectric.buildActivity(BigImageActivity.class, big).setup().get();
        ImageView image = large.findViewById(R.id.image_area);
        // Loading is done once a decoded bitmap is shown and the progress circle is gone.
        await(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && large.findViewById(R.id.circle_progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    private RecyclerView feed(MainActivity main) {
        // Feed rows are read from MainLinkFragment's recycler view.
        return Screens.fragment(main, MainLinkFragment.class).requireView().findViewById(R.id.recycler_view);
    }

    @Test
    public void removingAnUpFromAFeedRow() {
        TestServer.login("carol", "carol123");
        // With this ups row for link 101 present, tapping the label removes an up, so the stored
        // count goes from 12 to 11.
        server.state.add("ups", State.obj("jid", "10003", "link_id", 101, "time", State.nowMicros()));
        RecyclerView list = feed(UserScreens.main());
        ((LinkViewHolder) Screens.row(list, 101).getTag()).upsLabel.performClick();
        await(() -> ups(101) == 11);
        // The row is fetched again on every poll, so the label read is the one now bound to link
        // 101.
        await(() -> "11".equals(((LinkViewHolder) Screens.row(list, 101).getTag()).upsLabel.getText().toString()));
    }

    @Test
    public void upOnAFollowedUsersItemInTheActivityFeed() {
        TestServer.login("alice", "alice123");
        // The follow from 10001 to 10002 is seeded before the screen opens; its list must then
        // hold link 101, where the tap adds an up, 12 to 13.
        server.state.add("follows", State.obj("from", "10001", "to", "10002", "time", State.nowMicros()));
        DynamicActivity dynamic = UserScreens.open(DynamicActivity.class, new Intent(RuntimeEnvironment.getApplication(), DynamicActivity.class));
        RecyclerView list = dynamic.findViewById(R.id.recycler_view);
        ((LinkViewHolder) Screens.row(list, 101).getTag()).upsLabel.performClick();
        await(() -> ups(101) == 13);
    }

    @Test
    public void readLaterFromARowsMenuThenClearingTheReadOnes() {
        TestServer.login("bob", "bob12345");
        // Link 103 is already on the read-later list, timed 1000 microseconds earlier, so the
        // read-later page must end up showing two links.
        server.state.add("see_later", State.obj("jid", "10002", "link_id", 103, "time", State.nowMicros() - 1000));
        MainActivity main = UserScreens.main();
        // a row's menu: "keep" puts the link on the read-later list
        ((LinkViewHolder) Screens.row(feed(main), 105).getTag()).shareIcon.performClick();
        GridView actions = ShadowDialog.getLatestDialog().findViewById(R.id.action_menu);
        // The dialog's grid is laid out by hand so its children exist; the keep entry is found by
        // the index of its label, and that index is passed as child, position and id.
        PostsUi.layout(actions);
        int keep = Screens.texts(actions).indexOf(main.getString(R.string.share_menu_publish_love));
        actions.performItemClick(actions.getChildAt(keep), keep, keep);
        // Exactly one server row for link 105 shows that the keep was stored once.
        await(() -> server.state.rows("see_later", r -> r.get("link_id").getAsInt() == 105).size() == 1);

        // the topics tab's read-later page lists both
        UserScreens.views(main.findViewById(R.id.bottom_layout), BaseTabItem.class).get(1).performClick();
        // Idling the main looper lets the switch to bottom tab 1 finish before its SectionFragment
        // is looked up.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        SectionFragment tab = Screens.fragment(main, SectionFragment.class);
        SlidingScaleTabLayout tabs = tab.requireView().findViewById(R.id.tab_layout);
        ((View) tabs.getTitleView(2).getParent()).performClick();
        // The click above goes to the parent of title 2, the tab's own item, which brings up
        // LaterFragment, whose list is read here.
        RecyclerView later = Screens.fragment(main, LaterFragment.class).requireView().findViewById(R.id.recycler_view);
        await(() -> PostsUi.text(later, "A week of rain ends in the north") != null
                && PostsUi.text(later, "How tides are predicted") != null);

        // 105 is read; clearing drops it from the page and the stand-in, 103 (unread) stays
        ((LinkViewHolder) Screens.row(later, 105).getTag()).rootLayout.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Building DetailActivity from the row's intent is what puts 105 into
        // EvneNiaApp.readLaterIds as read.
        Robolectric.buildActivity(DetailActivity.class, open).setup();
        await(() -> EvneNiaApp.readLaterIds.containsKey("105"));
        // The action icon's popup holds the confirm button that clears the read links.
        Screens.tap(tab.requireView().findViewById(R.id.action_icon));
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        options.getContentView().findViewById(R.id.confirmButton).performClick();
        await(() -> server.state.rows("see_later", r -> r.get("link_id").getAsInt() == 105).isEmpty());
        await(() -> PostsUi.text(later, "A week of rain ends in the north") == null);
        assertNotNull(PostsUi.text(later, "How tides are predicted"));
        // The one row left in the server's table belongs to 103.
        assertEquals(1, server.state.table("see_later").size());
        assertNull(PostsUi.text(later, "A week of rain"));
    }

    @Test
    public void aFeedPictureOpensLargeAndALongPressSavesItToThePictureFolder() throws Exception {
        // Storage permissions are granted first, so no permission request stands between the long
        // press and the save.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.state.uploads.put("uploads/peak.png", png());
        server.state.find("links", "id", 102).addProperty("img_url", server.baseUrl() + "uploads/peak.png");
        MainActivity main = UserScreens.main();
        LinkViewHolder row = (LinkViewHolder) Screens.row(feed(main), 102).getTag();
        // The cover view for the row's own link is tapped; it starts SpaceImageDetailActivity
        // instead of the link page.
        row.getCoverViewFor(row.link).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SpaceImageDetailActivity.class.getName(), open.getComponent().getClassName());
        SpaceImageDetailActivity big = Robolectric.buildActivity(SpaceImageDetailActivity.class, open).setup().get();
        ImageView image = big.findViewById(R.id.activity_space_image_detail_img_view);
        await(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        image.performLongClick();
        // Option 0 of the long-press dialog is the one that saves.
        ImagesJobTest.choose(ShadowDialog.getLatestDialog(), 0);
        String done = big.getString(R.string.toast_save_image_succeed);
        await(() -> PostsUi.toast().startsWith(done));
        // The success toast is the saved text followed by the file path, so cutting off the prefix
        // leaves the path.
        java.io.File saved = new java.io.File(PostsUi.toast().substring(done.length()));
        assertTrue(saved.getPath(), saved.getPath().contains("/newsapp/"));
        // The saved file must hold exactly the bytes the server served.
        assertTrue(java.util.Arrays.equals(server.state.uploads.get("uploads/peak.png"), java.nio.file.Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void aChatPictureIsPreviewedThenSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestServer.login("alice", "alice123");
        // tapChat opens the profile of user 10003 and taps chat; the chat screen is started later,
        // hence the wait.
        PersonCenterActivity profile = ChatJobTest.tapChat("10003");
        await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        ChatActivity chat = UserScreens.open(ChatActivity.class, shadowOf(profile).getNextStartedActivity());
        chat.findViewById(R.id.tv_add_photo).performClick();
        ImagesJobTest.pick(chat, ImagesJobTest.picture("jpg"));
        // A one-slot array lets the lambda keep the preview intent; each poll consumes one
        // started-for-result intent and keeps it only if it targets PreviewImageActivity.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] preview = {null};
        await(() -> { // the picture is compressed first, then the preview opens
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(chat).getNextStartedActivityForResult();
            if (next != null && PreviewImageActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                preview[0] = next;
            }
            return preview[0] != null;
        });
        PreviewImageActivity screen = Robolectric.buildActivity(PreviewImageActivity.class, preview[0].intent).setup().get();
        assertNotNull(((ImageView) screen.findViewById(R.id.image)).getDrawable());
        screen.findViewById(R.id.send_button).performClick();
        assertTrue(screen.isFinishing());
        // The preview's result code and intent are handed back to the chat screen as its activity
        // result, which leads to the send.
        shadowOf(chat).receiveResult(preview[0].intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        await(() -> server.state.find("chats", "toJid", "10003") != null);
        com.google.gson.JsonObject sent = server.state.find("chats", "toJid", "10003");
        // The message stores its URL with a {base} placeholder; removing it gives the key under
        // which the server must hold the upload.
        String url = sent.getAsJsonObject("content").get("url").getAsString();
        assertTrue(url, server.state.uploads.containsKey(url.replace("{base}", "")));
    }
}
