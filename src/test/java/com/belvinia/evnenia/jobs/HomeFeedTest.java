/*
 * Exercises the home tab's hot feed in MainLinkFragment against the reset test server. It covers
 * the first load, pull-to-refresh with a newly added link, the footer row that loads older links,
 * a repeat tap on the home tab, a row's related links, repeated launcher starts logged out and in,
 * an empty pool, and the first-run guide across a recreate. Most checks compare id lists read from
 * the fragment's presenter rather than views, and the server's request log tells when a request
 * was sent.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.activity.StartupActivity;
import com.belvinia.evnenia.activity.adapter.LinkViewHolder;
import com.belvinia.evnenia.api.SettingApi;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.frament.MainLinkFragment;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.dialog.GudieDialog;
import com.google.gson.JsonObject;

import app.chat.db.UserSettings;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppServer;

/** J2: the home tab's hot feed against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    private AppServer server;

    @Before
    public void setUp() {
        UserSettings.Companion.getInstance().initPreferences();
        UserSettings.Companion.getInstance().setPrivacyReaded(true);
        server = TestServer.reset();
    }

    /**
     * Builds MainActivity and asserts its feed fragment is present and visible, so every test
     * starts on the home tab.
     */
    private MainLinkFragment openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        MainLinkFragment feed = Screens.fragment(main, MainLinkFragment.class);
        assertTrue(feed != null && feed.isVisible());
        return feed;
    }

    /**
     * Copies link ids in the presenter's order, so index 0 is the top of the feed.
     */
    private static List<Integer> ids(MainLinkFragment feed) {
        List<Integer> ids = new java.util.ArrayList<>();
        for (Link l : feed.getPresenter().getLinks()) {
            ids.add(l.getId());
        }
        return ids;
    }

    @Test
    public void feedShowsThePoolRefreshBringsNewerLinksAndTheFooterLoadsOlderOnes() {
        MainLinkFragment feed = openHome();
        RecyclerView list = feed.requireView().findViewById(R.id.recycler_view);
        // first load: the extra push (recommended 105) in front of the newest page of the pool
        Screens.await(() -> ids(feed).size() == 5);
        // Five entries: the recommended 105 first, then pool links 101 to 104.
        assertEquals(List.of(105, 101, 102, 103, 104), ids(feed));
        // a row shows only the parts its link has, so more than one fits the list at a time
        Screens.await(() -> list.getChildCount() > 1);
        assertTrue(Screens.texts(Screens.row(list, 101)).contains("A new compiler release speeds up builds"));

        // deepCopy keeps link 103's own row intact while id, title and created_time are changed
        // for the new link.
        JsonObject fresh = server.state.find("links", "id", 103).deepCopy();
        fresh.addProperty("id", 120);
        fresh.addProperty("title", "Fresh from the pool");
        // A created_time from the current clock makes link 120 the newest in the pool, as the
        // refreshed order shows.
        fresh.addProperty("created_time", System.currentTimeMillis() * 1000);
        server.state.add("links", fresh);
        CTSwipeRefreshLayout swipe = feed.requireView().findViewById(R.id.swipe_refresh);
        swipe.startRefresh();
        // the newest page, with the extra push put on top again once
        Screens.await(() -> ids(feed).contains(120) && ids(feed).get(0) == 105);
        // The pushed 105 is not doubled: 105, then the newest page 120, 101, 102, 103, with 104
        // pushed off the end.
        assertEquals(List.of(105, 120, 101, 102, 103), ids(feed));
        assertTrue(Screens.texts(Screens.row(list, 120)).contains("Fresh from the pool"));

        // the footer loads the links older than the last one shown
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.await(() -> list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1) != null);
        list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1).performClick();
        Screens.await(() -> ids(feed).contains(106));
        // The footer appends what follows 103: 104 comes back, then 106, for seven ids with none
        // repeated.
        assertEquals(List.of(105, 120, 101, 102, 103, 104, 106), ids(feed));

        // a tap on the home tab while on it: an extra push with nothing new repeats nothing
        ((ViewGroup) feed.requireActivity().findViewById(R.id.bottom_layout)).getChildAt(0).performClick();
        // Waits for the second logged request carrying brush=1, brushType=0 and for the spinner to
        // stop, so the list is checked after that answer.
        Screens.await(() -> server.log.stream().filter(l -> l.contains("brush=1, brushType=0")).count() == 2 && !swipe.isRefreshing());
        assertEquals(List.of(105, 120, 101, 102, 103, 104, 106), ids(feed));

        // a row's related header loads its related links (101's subject has other links)
        LinkViewHolder row = (LinkViewHolder) Screens.row(list, 101).getTag();
        Link link = row.link;
        row.relatedHeaderLabel.performClick();
        Screens.await(() -> link.getRelatedList() != null && !link.getRelatedList().isEmpty());
    }

    /** The app started from its launcher on this device: the splash, once its requests are sent skipped, then home. */
    private MainLinkFragment startFromLauncher() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        long starts = server.log.stream().filter(l -> l.startsWith("GET subject/refresh/hints.json")).count();
        StartupActivity splash = Robolectric.buildActivity(StartupActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Screens.await(() -> server.log.stream().filter(l -> l.startsWith("GET subject/refresh/hints.json")).count() > starts);
        splash.findViewById(R.id.text_item2).performClick();
        // MainActivity is built from the intent the splash queued after text_item2 was tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        return Screens.fragment(main, MainLinkFragment.class);
    }

    @Test
    public void eachNewStartFillsTheFeedLoggedOutAndLoggedIn() {
        // Four starts: 0 and 1 logged out, 2 and 3 after logging in, and each must fill the feed
        // with the same five ids.
        for (int start = 0; start < 4; start++) {
            if (start == 2) {
                TestServer.login("alice", "alice123");
            }
            MainLinkFragment feed = startFromLauncher();
            Screens.await(() -> ids(feed).size() == 5);
            assertEquals(List.of(105, 101, 102, 103, 104), ids(feed));
        }
    }

    @Test
    public void anEmptyPoolShowsTheEmptyPlaceholder() {
        com.google.gson.JsonArray links = server.state.table("links");
        // Removes every row of the links table one by one so the pool is empty before the home
        // screen asks for it.
        while (links.size() > 0) {
            links.remove(0);
        }
        MainLinkFragment feed = openHome();
        RecyclerView list = feed.requireView().findViewById(R.id.recycler_view);
        // Waits until the recommend request is logged, so the feed has asked for links before the
        // footer is tapped.
        Screens.await(() -> server.log.stream().anyMatch(l -> l.startsWith("GET api/hot/recommend.json")));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.await(() -> list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1) != null);
        list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1).performClick();
        int empty = feed.getResources().getColor(R.color.list_empty_bg);
        // With nothing to show, the list's parent takes the list_empty_bg colour and the presenter
        // holds no links.
        assertEquals(empty, ((ColorDrawable) ((View) list.getParent()).getBackground()).getColor());
        assertTrue(ids(feed).isEmpty());
    }

    @Test
    public void theFirstRunGuideSurvivesARotation() {
        // not seen yet (SettingApi keeps its prefs from earlier tests, where the guide was shown)
        SettingApi.setNeedShowHelp(RuntimeEnvironment.getApplication(), SettingApi.HelpType.HOT, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.fragment(main.get(), GudieDialog.class) != null);
        // recreate destroys and rebuilds the activity, so the guide is looked up again in the new
        // activity and must still be showing with its image set.
        main.recreate(); // as on a rotation
        ShadowLooper.idleMainLooper();
        GudieDialog guide = Screens.fragment(main.get(), GudieDialog.class);
        assertTrue(guide != null && guide.getDialog().isShowing());
        assertTrue(((android.widget.ImageView) guide.requireView().findViewById(R.id.image1)).getDrawable() != null);
    }
}
