/*
 * Robolectric tests of reading a link. The home feed is built, a row's root layout or labels are
 * tapped, and the started intent is used to build the detail, video or browser screen. Votes and
 * saves made from the detail bar or from a feed row are checked both in the server's rows and in
 * the views. The checks poll with Screens.await, since the changes follow server replies. setUp
 * resets preferences, sets the privacy flag and resets the server; the voting tests log in first,
 * and one covers the logged-out path.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.BrowserActivity;
import com.belvinia.evnenia.activity.DetailActivity;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.activity.adapter.LinkViewHolder;
import com.belvinia.evnenia.frament.MainLinkFragment;
import com.belvinia.evnenia.view.dialog.LoginDialog;

import app.chat.db.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/** J5 and J6: a feed row opens the link's page with its bottom bar; votes and saves from the bar. */
@RunWith(RobolectricTestRunner.class)
public class ReadLinkTest {
    private AppServer server;

    @Before
    public void setUp() {
        UserSettings.Companion.getInstance().initPreferences();
        UserSettings.Companion.getInstance().setPrivacyReaded(true);
        server = TestServer.reset();
    }

    private MainActivity main;

    private RecyclerView openFeed() {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The feed is MainLinkFragment's recycler_view; callers look up rows in it by link id.
        return Screens.fragment(main, MainLinkFragment.class).requireView().findViewById(R.id.recycler_view);
    }

    /** Opens the home feed and taps the row of that link; returns the detail screen it starts. */
    private DetailActivity openFromFeed(int linkId) {
        return openFromFeed(linkId, DetailActivity.class);
    }

    private <T extends android.app.Activity> T openFromFeed(int linkId, Class<T> screen) {
        ((LinkViewHolder) Screens.row(openFeed(), linkId).getTag()).rootLayout.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The started screen depends on the link: a plain one opens DetailActivity, and one with
        // showType 4 and a videoUrl opens VideoContentActivity.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private int ups(int linkId) {
        return server.state.find("links", "id", linkId).get("ups").getAsInt();
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The toast's custom-view texts are joined with "|". The result is null when no toast has
        // been shown, which callers turn into "null" with String.valueOf.
        return toast == null ? null : String.join("|", Screens.texts(toast.getView()));
    }

    @Test
    public void aFeedRowOpensThePageWithItsBottomBarAndRelatedLinks() {
        // With relateRead set on link 101, the page is expected to send a link/relate request and
        // show three related rows.
        server.state.find("links", "id", 101).addProperty("relateRead", true);
        DetailActivity detail = openFromFeed(101);
        WebView web = detail.findViewById(R.id.web_view);
        // startsWith allows a query string after the page address.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "page/101.html"));
        View bar = detail.findViewById(R.id.up_icon);
        Screens.await(() -> server.log.stream().anyMatch(l -> l.startsWith("GET links/show.json")));
        Screens.await(() -> server.log.stream().anyMatch(l -> l.startsWith("POST link/relate")));
        RecyclerView related = detail.findViewById(R.id.recycler_view);
        // the other links of subject 1, shown under the page
        Screens.await(() -> related.getAdapter().getItemCount() == 3);
        detail.findViewById(R.id.btn_show_sheet).performClick();
        Screens.await(() -> Screens.texts(related).contains("How tides are predicted"));
        // 12 is link 101's ups as the server stores it, shown on the up label.
        assertEquals("12", ((android.widget.TextView) bar).getText().toString());
        // the share menu
        detail.findViewById(R.id.fourth_button).performClick();
        Screens.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aVideoRowOpensTheVideoPage() {
        com.google.gson.JsonObject link = server.state.find("links", "id", 102);
        link.addProperty("videoUrl", server.baseUrl() + "page/102.mp4");
        // A video url plus showType 4 makes the feed row open the video page instead of
        // DetailActivity.
        link.addProperty("showType", 4);
        com.belvinia.evnenia.activity.VideoContentActivity video = openFromFeed(102, com.belvinia.evnenia.activity.VideoContentActivity.class);
        assertEquals("City opens three new libraries",
                ((android.widget.TextView) video.findViewById(R.id.tilteText)).getText().toString());
    }

    @Test
    public void upAndSaveFromTheDetailBarChangeTheServerAndTheBar() {
        TestServer.login("carol", "carol123");
        DetailActivity detail = openFromFeed(101);
        android.widget.TextView up = detail.findViewById(R.id.up_icon);
        Screens.await(() -> server.log.stream().anyMatch(l -> l.startsWith("GET links/show.json")));
        up.performClick();
        Screens.await(() -> ups(101) == 13);
        Screens.await(() -> "13".equals(up.getText().toString()));
        // A second tap takes the vote back, returning ups to 12.
        up.performClick();
        Screens.await(() -> ups(101) == 12);

        // The checkbox toggles the save: the first tap adds one saves row with the success toast,
        // and the second removes it.
        detail.findViewById(R.id.checkbox).performClick();
        Screens.await(() -> server.state.table("saves").size() == 1);
        Screens.await(() -> String.valueOf(toastText()).contains(detail.getString(R.string.toast_save_success)));
        detail.findViewById(R.id.checkbox).performClick();
        Screens.await(() -> server.state.table("saves").size() == 0);
    }

    @Test
    public void upAndSaveFromAFeedRowChangeTheServerAndTheRow() {
        TestServer.login("bob", "bob12345");
        RecyclerView list = openFeed();
        LinkViewHolder row = (LinkViewHolder) Screens.row(list, 102).getTag();
        row.upsLabel.performClick();
        Screens.await(() -> ups(102) == 8);
        // The row is looked up again after the change, since the list may rebind it with a new
        // holder.
        Screens.await(() -> "8".equals(((LinkViewHolder) Screens.row(list, 102).getTag()).upsLabel.getText().toString()));
        row = (LinkViewHolder) Screens.row(list, 102).getTag();
        row.saveCheckBox.performClick();
        Screens.await(() -> server.state.table("saves").size() == 1);
        assertTrue(((LinkViewHolder) Screens.row(list, 102).getTag()).saveCheckBox.isChecked());
    }

    @Test
    public void loggedOutUpOpensTheLoginAndUpOnYourOwnLinkShowsTheMessage() {
        DetailActivity other = openFromFeed(101);
        other.findViewById(R.id.up_icon).performClick();
        // Logged out, the tap opens LoginDialog and leaves ups at 12.
        Screens.await(() -> Screens.fragment(other, LoginDialog.class) != null);
        assertEquals(12, ups(101));

        TestServer.login("alice", "alice123");
        DetailActivity own = openFromFeed(104);
        // As alice, tapping up on 104 shows can_not_up_your_link, and ups stay at 20.
        own.findViewById(R.id.up_icon).performClick();
        Screens.await(() -> String.valueOf(toastText()).contains(own.getString(R.string.can_not_up_your_link)));
        assertEquals(20, ups(104));
    }

    @Test
    public void aBlankUrlClosesTheBrowser() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", "")).setup().get();
        // An empty url extra makes the browser finish during setup.
        assertTrue(browser.isFinishing());
    }
}
