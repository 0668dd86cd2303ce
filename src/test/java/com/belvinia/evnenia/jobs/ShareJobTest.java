/*
 * Robolectric tests that drive the app's share dialogs against a local test server that is reset
 * before each test. The dialogs come from a feed row's share button, the comment page's bottom
 * bar, the share editor, and a sheet that a new screenshot opens. The tests check the results
 * through the server's request log, its state tables, the clipboard, started intents and toasts.
 * Both shareRow and screenshotSheet leave the dialog on screen, and tap always acts on the latest
 * dialog, so each tap must follow the step that opened its dialog. Media answers every media query
 * with one image row, which is what the screenshot watcher needs to open its sheet.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.activity.ShareEditActivity;
import com.belvinia.evnenia.activity.adapter.LinkViewHolder;
import com.belvinia.evnenia.frament.MainLinkFragment;
import com.belvinia.evnenia.view.LinkShareDialog;
import com.belvinia.evnenia.view.ShareMenuDialog;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppServer;

/** J37 share: the share menus where the code opens them, short URLs from the stand-in, no WeChat or Weibo client here. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {
    /**
     * Replaced before each test. Tests read its request log (lines of request text) and its state
     * tables (rows as JSON objects).
     */
    private AppServer server;

    @Before
    public void setUp() {
        // Each test starts from the server's reset tables, so lookups such as the see_later row
        // only find what this test wrote.
        server = TestServer.reset();
        UserScreens.freshInstall();
    }

    /**
     * This is a substring match on any logged line, so "del/recommend" also matches a line holding
     * "del/recommend.json".
     */
    private boolean logged(String part) {
        return server.log.stream().anyMatch(l -> l.contains(part));
    }

    /** Taps the item at that position of the latest dialog's grid. */
    private static void tap(int gridId, int position) {
        // Reads the most recently shown dialog, so a dialog opened in between would be the one
        // searched for gridId.
        GridView grid = ShadowDialog.getLatestDialog().findViewById(gridId);
        // Builds the grid's item views from its adapter, so getChildAt(position) has a view to
        // click without a layout pass.
        shadowOf(grid).populateItems();
        // The position also serves as the item id argument.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Runs the work the click posted, such as requests, toasts and dismissals, before the
        // caller checks results.
        ShadowLooper.idleMainLooper();
    }

    /** The home feed's share button on that link's row; returns the dialog it opens. */
    private static Dialog shareRow(RecyclerView feed, int linkId) {
        ((LinkViewHolder) Screens.row(feed, linkId).getTag()).shareIcon.performClick();
        // Lets the click's posted work show the dialog before the latest dialog is read.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theFeedsShareMenuKeepsTheLinkForLaterCopiesItsShortUrlAndFindsNoWeChat() {
        TestServer.login("alice", "alice123");
        MainActivity main = UserScreens.main();
        RecyclerView feed = Screens.fragment(main, MainLinkFragment.class).requireView().findViewById(R.id.recycler_view);

        // the hot list is a special page: its menu offers "keep for later" on a plain link
        assertTrue(shareRow(feed, 101) instanceof ShareMenuDialog);
        // On link 101 the action grid holds a single entry, so position 0 is the keep-for-later
        // action.
        assertEquals(1, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.action_menu)).getAdapter().getCount());
        tap(R.id.action_menu, 0);
        // The save goes through the server, so the test polls until the toast carries the expected
        // text.
        Screens.await(() -> "已加入稍后阅读".equals(PostsUi.toast()));
        // The new row is keyed by the logged-in user's jid, 10001, and records link 101.
        assertEquals(101, server.state.find("see_later", "jid", "10001").get("link_id").getAsInt());
        // Keeping a link must not also send the drop-recommendation request.
        assertFalse(logged("del/recommend"));

        // A new dialog is opened for each action, because tap reads the latest one.
        shareRow(feed, 101);
        // Position 5 of share_menu copies the short link to the clipboard.
        tap(R.id.share_menu, 5);
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        Screens.await(clip::hasPrimaryClip);
        String url = clip.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(url, url.startsWith(server.baseUrl() + "s/"));
        // The prefix is stripped to get the code: base + "s/abc" leaves "abc", which is then
        // looked up in shortUrls.
        JsonObject shortUrl = server.state.find("shortUrls", "code", url.substring((server.baseUrl() + "s/").length()));
        // The short code resolves to the share page for link 101.
        assertEquals(server.baseUrl() + "link/shareLink.do?link_id=101", shortUrl.get("url").getAsString());
        assertEquals(main.getString(R.string.copy_success), PostsUi.toast());

        shareRow(feed, 101);
        // Position 3 ends in the not-installed toast, since no such client exists in the test
        // environment.
        tap(R.id.share_menu, 3);
        assertEquals(main.getString(R.string.weixin_not_install), PostsUi.toast());
    }

    @Test
    public void onRecommendedLinksTheMenuBlocksTheAuthorOrDropsTheRecommendation() {
        // The flag is set before login so that the feed loads link 106 already marked as
        // recommended.
        server.state.find("links", "id", 106).addProperty("recommend", true);
        TestServer.login("alice", "alice123");
        RecyclerView feed = Screens.fragment(UserScreens.main(), MainLinkFragment.class).requireView().findViewById(R.id.recycler_view);

        shareRow(feed, 105);
        // Link 105's menu shows three actions, where link 101's showed one.
        assertEquals(3, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.action_menu)).getAdapter().getCount());
        tap(R.id.action_menu, 1);
        // Polls until the block request has written a blacklist row owned by the user.
        Screens.await(() -> server.state.find("blacklist", "owner", "10001") != null);
        // The blocked jid is 10003, the author of link 105 in the server's data.
        assertEquals("10003", server.state.find("blacklist", "owner", "10001").get("jid").getAsString());

        shareRow(feed, 106);
        tap(R.id.action_menu, 2);
        // The request must name both the endpoint and link 106.
        Screens.await(() -> server.log.stream().anyMatch(l -> l.contains("del/recommend.json") && l.contains("link_id=106")));
        // Neither action may add the link to the see-later list.
        assertFalse(logged("users/addSeeLater"));
    }

    /** The comment page's bottom bar (its title bar has a share image too). */
    private static android.view.View bottomBar(CommentActivity comments) {
        // The bottom bar is taken to be the last child of commentList's parent, so this depends on
        // the layout's child order.
        android.view.ViewGroup content = (android.view.ViewGroup) comments.findViewById(R.id.commentList).getParent();
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void theCommentPagesShareSheetHandsTheShortLinkToOtherAppsAndFindsNoWeibo() throws Exception {
        // CommentActivity reads its link from this static field, so it must be set before the
        // activity is built.
        EvneNiaApp.currentLink = PostsUi.link(server, 101);
        Intent intent = new Intent(EvneNiaApp.appContext, CommentActivity.class);
        intent.putExtra("fromPage", "feed");
        intent.putExtra("isComment", true);
        CommentActivity comments = PostsUi.onTop(Robolectric.buildActivity(CommentActivity.class, intent).setup().get());

        bottomBar(comments).findViewById(R.id.shareImage).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LinkShareDialog);
        tap(R.id.share_menu, 5);
        // A one-element array lets the lambda keep the intent it polls for.
        Intent[] chooser = {null};
        // The assignment inside the condition both stores the next started activity and tests it.
        Screens.await(() -> (chooser[0] = shadowOf(comments).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the real share intent under EXTRA_INTENT, and its text is the title, a
        // space, then the short URL.
        String text = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(EvneNiaApp.currentLink.getTitle() + " " + server.baseUrl() + "s/"));

        bottomBar(comments).findViewById(R.id.shareImage).performClick();
        tap(R.id.share_menu, 3);
        // On this sheet, position 3 gives the token warning toast rather than opening a client.
        assertEquals(comments.getString(R.string.sina_share_invalid_token_warning), PostsUi.toast());
        // Both actions together leave a single short URL row in the table.
        assertEquals(1, server.state.table("shortUrls").size());
    }

    @Test
    public void theShareEditorWithoutWeChatSaysSoAndStaysOpen() throws Exception {
        Intent intent = new Intent(EvneNiaApp.appContext, ShareEditActivity.class);
        intent.putExtra("link", PostsUi.link(server, 101));
        // The type value picks which share target the editor uses for the send checked below.
        intent.putExtra("type", 3);
        ShareEditActivity edit = PostsUi.onTop(Robolectric.buildActivity(ShareEditActivity.class, intent).setup().get());
        edit.findViewById(R.id.btn_share).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(edit.getString(R.string.toast_share_uninstalled_weixin), PostsUi.toast());
        // After the refusal the editor must stay open.
        assertFalse(edit.isFinishing());
    }

    /** The media store as far as the screenshot watcher asks it: one image, just added. */
    public static class Media extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric builds can read the file path the test
         * set before building it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            // The row has two values in column order, the path and then the current time in
            // seconds, so the image counts as just added; MatrixCursor.addRow throws unless
            // columns has exactly two entries.
            c.addRow(new Object[]{path, System.currentTimeMillis() / 1000});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The home screen with the screen share sheet that a screenshot just opened on it. */
    private static MainActivity screenshotSheet() throws Exception {
        // Storage permissions are granted first so the screenshot watcher can read the media store
        // and the file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Screenshot_1.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // Writes a real 108 x 192 PNG so that whatever opens the file can decode it.
            Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Media.path = shot.getPath();
        // Registers Media under the media store's authority, so the app's media queries reach it.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        MainActivity main = UserScreens.main();

        // Signals a new image on the external images URI; main must already exist so its observer
        // is registered to receive it.
        main.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // The sheet opens asynchronously after the query, so the test waits until a dialog is
        // showing.
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    @Test
    public void aScreenshotOpensTheScreenShareSheetAndWeChatIsMissing() throws Exception {
        MainActivity main = screenshotSheet();
        // Position 2 of the sheet's grid ends in the not-installed toast.
        tap(R.id.grid_view, 2);
        assertEquals(main.getString(R.string.wechat_not_installed), PostsUi.toast());
    }

    @Test
    public void aRotationClosesTheScreenShareSheetWithoutACrash() throws Exception {
        MainActivity main = screenshotSheet();
        // recreate tears down the activity and builds a new one, as a configuration change does.
        main.recreate(); // as on a rotation
        ShadowLooper.idleMainLooper();
        // The sheet from the old instance must no longer be showing after the rebuild.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
