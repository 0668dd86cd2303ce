/*
 * Robolectric tests of the home screen's category drop-down and the ranking screens it, or an
 * operation link, opens. setUp dates links and comments against the server clock so each time
 * range holds a known set of links. Most tests open home, pick a category from the popup grid,
 * find the visible fragment of the expected class and tap its tabs. They then compare the link ids
 * held by the list's presenter with an expected order. The top-news and top-comments checks
 * instead scroll each list row by row and compare the shown texts with the server's rows sorted by
 * ups.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.activity.OperationActivity;
import com.belvinia.evnenia.activity.TopCommentsActivity;
import com.belvinia.evnenia.activity.TopNewsActivity;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.frament.BaseLinkFragment;
import com.belvinia.evnenia.frament.CommsTabFragment;
import com.belvinia.evnenia.frament.FavouriteTabFragment;
import com.belvinia.evnenia.frament.HotTabFragment;
import com.belvinia.evnenia.frament.MainAuditionFragment;
import com.belvinia.evnenia.frament.MainFragment;
import com.belvinia.evnenia.frament.OldTabFragment;
import com.belvinia.evnenia.frament.SingLinkListFragment;
import com.belvinia.evnenia.frament.TopNewsFrament;
import com.belvinia.evnenia.frament.TopicFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;
import stubserver.State;

/** J3: the home tab's category drop-down, the rankings it opens, and the ranking screens. */
@RunWith(RobolectricTestRunner.class)
public class RankingsJobTest {
    /**
     * One hour in microseconds, the unit of created_time and State.nowMicros(): 3600 s × 1000 ×
     * 1000. So age(101, 2) sets created_time to now minus 7,200,000,000.
     */
    private static final long HOUR = 3600L * 1000 * 1000;
    private AppServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        UserScreens.freshInstall();
        server = TestServer.reset();
        // 101 (12 ups) two hours old, 102 (7 ups) two days, 104 (20 ups) four days; the rest older than a week
        age(101, 2);
        age(102, 48);
        age(104, 100);
        // Every comment is dated an hour back, so all of them fall inside any range of a day or
        // longer.
        for (JsonObject c : server.state.rows("comments", c -> true)) {
            c.addProperty("created_time", State.nowMicros() - HOUR);
        }
    }

    private void age(int linkId, int hours) {
        server.state.find("links", "id", linkId).addProperty("created_time", State.nowMicros() - hours * HOUR);
    }

    /** Opens the drop-down from the shown page's logo and picks the category at that position. */
    private void pick(int position) {
        View logo = null;
        // MainFragment's child fragments are scanned for a visible one whose view has left_img; if
        // several match, the last one is used.
        for (Fragment f : Screens.fragment(main, MainFragment.class).getChildFragmentManager().getFragments()) {
            // a first-run guide over the page is a visible fragment too, without a logo
            if (f.isVisible() && f.requireView().findViewById(R.id.left_img) != null) {
                logo = f.requireView().findViewById(R.id.left_img);
            }
        }
        logo.performClick();
        // The drop-down is a popup window, so its grid is reached through Robolectric's latest
        // popup rather than through the activity's views.
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gridView);
        // performItemClick gets the grid as the clicked view and the position as both position and
        // id.
        grid.performItemClick(grid, position, position);
        Screens.await(() -> true);
    }

    /** The fragment of that class on screen: none of its hosts hidden. */
    private <T extends Fragment> T shown(Class<T> type) {
        // This waits until the fragment exists, then looks it up again for the return value.
        Screens.await(() -> find(main.getSupportFragmentManager(), type) != null);
        return find(main.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(androidx.fragment.app.FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            // Hidden or unattached fragments are skipped along with their children. A match is
            // returned before its own children are searched, and the search is depth-first in
            // manager order.
            T found = f.isHidden() || !f.isAdded() ? null : type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<Integer> ids(BaseLinkFragment list) {
        List<Integer> ids = new ArrayList<>();
        // The ids come from the presenter's loaded links, so the check does not need the rows laid
        // out.
        for (Link l : list.getPresenter().getLinks()) {
            ids.add(l.getId());
        }
        return ids;
    }

    /** Taps the tab of the host's tab strip at that position and waits for its list to show these links. */
    private static BaseLinkFragment tab(Fragment host, int viewId, int position, List<Integer> expected) {
        ViewPager pager = host.requireView().findViewById(viewId);
        // The host's view may hold several tab strips; the first one that is shown and has tabs is
        // used.
        TabLayout strip = UserScreens.views(host.requireView(), TabLayout.class).stream().filter(t -> t.isShown() && t.getTabCount() > 0).findFirst().get();
        Screens.tap(strip.getTabAt(position).view);
        // The page list is the pager adapter's item at that position; the cast needs a
        // FragmentStatePagerAdapter that holds BaseLinkFragment pages.
        BaseLinkFragment list = (BaseLinkFragment) ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
        Screens.await(() -> ids(list).equals(expected));
        return list;
    }

    private void openHome() {
        main = UserScreens.main();
        // Home counts as open once MainTabFragment is on screen.
        shown(com.belvinia.evnenia.frament.MainTabFragment.class);
    }

    @Test
    public void theDropDownOpensEachRankingWithItsLinks() {
        openHome();
        pick(2); // 最热榜: 24/72/168 h by ups
        HotTabFragment hot = shown(HotTabFragment.class);
        // The 24-hour tab holds only 101, and 72 hours adds 102. The week tab also adds 104, which
        // comes first with the most ups (20 > 12 > 7).
        BaseLinkFragment day = tab(hot, R.id.viewpager, 0, List.of(101));
        RecyclerView rows = day.requireView().findViewById(R.id.recycler_view);
        assertTrue(Screens.texts(Screens.row(rows, 101)).contains("A new compiler release speeds up builds"));
        tab(hot, R.id.viewpager, 1, List.of(101, 102));
        tab(hot, R.id.viewpager, 2, List.of(104, 101, 102));

        pick(3); // 最冷榜: the same ranges the other way
        HotTabFragment cold = shown(HotTabFragment.class);
        // The cold ranking's week tab lists the same three links in reverse: 7, 12, then 20 ups.
        tab(cold, R.id.viewpager, 2, List.of(102, 101, 104));

        pick(1); // 新冷榜: every link, fewest ups first
        SingLinkListFragment newCold = shown(SingLinkListFragment.class);
        Screens.await(() -> ids(newCold).equals(List.of(107, 105, 103, 102)));

        pick(4); // 旧热榜: older than a week
        tab(shown(OldTabFragment.class), R.id.viewPager, 0, List.of(106, 103, 105, 107));

        pick(6); // 每周评论: the week's links by comments
        tab(shown(CommsTabFragment.class), R.id.viewPager, 0, List.of(101, 102, 104));

        // One more save of 102 puts it first in the saved ranking's third tab, ahead of 101 and
        // 104.
        server.state.add("saves", State.obj("jid", "bob", "link_id", 102, "time", State.nowMicros()));
        pick(7); // 私藏榜: most saved first
        tab(shown(FavouriteTabFragment.class), R.id.viewPager, 2, List.of(102, 101, 104));

        pick(8);
        // Position 8 opens the topic list.
        shown(TopicFragment.class);
    }

    @Test
    public void pickingTheCategoryAlreadyShownChangesNothing() {
        openHome();
        pick(2);
        HotTabFragment hot = shown(HotTabFragment.class);
        // The first hot-list request must be logged before the log is cleared, or the final check
        // could see a late first request.
        Screens.await(() -> server.log.stream().anyMatch(l -> l.startsWith("GET api/hot-list")));
        int children = Screens.fragment(main, MainFragment.class).getChildFragmentManager().getFragments().size();
        server.log.clear();
        pick(2);
        // Picking the shown category again keeps the same fragment instance, adds no child
        // fragments and sends no new hot-list request.
        assertSame(hot, shown(HotTabFragment.class));
        assertEquals(children, Screens.fragment(main, MainFragment.class).getChildFragmentManager().getFragments().size());
        assertTrue(server.log.stream().noneMatch(l -> l.startsWith("GET api/hot-list")));
    }

    @Test
    public void theAuditionTabListsLinksInAudition() {
        openHome();
        TabLayout tabs = Screens.fragment(main, com.belvinia.evnenia.frament.MainTabFragment.class).requireView().findViewById(R.id.tabs);
        Screens.tap(tabs.getTabAt(1).view); // 海选
        MainAuditionFragment audition = shown(MainAuditionFragment.class);
        Screens.await(() -> ids(audition).equals(List.of(107)));
    }

    @Test
    public void operationLinksOpenTheHotAndTopicScreens() {
        // Each address goes in as the actionUrl extra; MainActivity then starts OperationActivity,
        // which is built from the recorded intent.
        for (String url : new String[]{"evnenia://hot24", "evnenia://topiclist"}) {
            MainActivity home = org.robolectric.Robolectric.buildActivity(MainActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("actionUrl", url)).setup().get();
            Intent next = shadowOf(home).getNextStartedActivity();
            Screens.await(() -> true);
            OperationActivity op = UserScreens.open(OperationActivity.class, next);
            if (url.endsWith("hot24")) {
                // hot24 must show HotTabFragment whose first tab holds link 101 only; topiclist
                // must show TopicFragment listing the subject Technology.
                assertTrue(op.currentFragment instanceof HotTabFragment);
                tab(op.currentFragment, R.id.viewpager, 0, List.of(101));
            } else {
                assertTrue(op.currentFragment instanceof TopicFragment);
                Screens.await(() -> Screens.texts(op.currentFragment.requireView()).contains("Technology"));
            }
        }
    }

    /** The text of the view textId in each row of the list, in order, scrolling to each row (null: not laid out). */
    private static List<String> rowTexts(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            // Scrolling to each position and idling the looper makes the layout manager bind that
            // row. A missing row adds null, so a count mismatch still fails the comparison.
            list.scrollToPosition(pos);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            View row = list.getLayoutManager().findViewByPosition(pos);
            android.widget.TextView text = row == null ? null : row.findViewById(textId);
            if (row == null || text != null) { // a row with no such view is the list's footer
                out.add(text == null ? null : text.getText().toString());
            }
        }
        return out;
    }

    /** The field of the stand-in's rows of that table that pass which, most ups first (its ranking order). */
    private List<String> texts(String table, java.util.function.Predicate<JsonObject> which, String field) {
        List<JsonObject> rows = server.state.rows(table, which);
        // List.sort is stable, so rows with equal ups keep the server's order.
        rows.sort(java.util.Comparator.comparingInt((JsonObject r) -> r.get("ups").getAsInt()).reversed());
        List<String> out = new ArrayList<>();
        rows.forEach(r -> out.add(r.get(field).getAsString()));
        return out;
    }

    @Test
    public void topNewsAndTopCommentsScreensShowTheirRows() {
        TopNewsActivity news = UserScreens.open(TopNewsActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopNewsActivity.class));
        // The three tab buttons must carry these labels, in this order.
        assertEquals(List.of("24小时", "72小时", "一周"), List.of(R.id.btn_tab_24h, R.id.btn_tab_3day, R.id.btn_tab_week).stream()
                .map(id -> ((android.widget.TextView) news.findViewById(id)).getText().toString()).collect(java.util.stream.Collectors.toList()));
        RecyclerView day = UserScreens.view(news.getSupportFragmentManager().getFragments().get(0).requireView(), RecyclerView.class);
        // The expected titles are the server's links from the last 24 hours, ordered by ups.
        List<String> dayTitles = texts("links", l -> l.get("created_time").getAsLong() >= State.nowMicros() - 24 * HOUR, "title");
        Screens.await(() -> rowTexts(day, R.id.tvTitle).equals(dayTitles));
        news.findViewById(R.id.btn_tab_3day).performClick();
        // The 72-hour page is the second fragment in the manager and fills after its button is
        // pressed.
        RecyclerView days = UserScreens.view(news.getSupportFragmentManager().getFragments().get(1).requireView(), RecyclerView.class);
        List<String> titles = texts("links", l -> l.get("created_time").getAsLong() >= State.nowMicros() - 72 * HOUR, "title");
        Screens.await(() -> rowTexts(days, R.id.tvTitle).equals(titles));
        TopCommentsActivity comments = UserScreens.open(TopCommentsActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopCommentsActivity.class));
        RecyclerView list = comments.findViewById(R.id.recycler_view);
        // Comments are compared by their content, ordered by their own ups.
        List<String> contents = texts("comments", c -> true, "content");
        Screens.await(() -> rowTexts(list, R.id.comment_content).equals(contents));
    }

    @Test
    public void aTopNewsPageRecreatedAfterARotationKeepsItsRange() {
        org.robolectric.android.controller.ActivityController<TopNewsActivity> news = org.robolectric.Robolectric.buildActivity(TopNewsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopNewsActivity.class)).setup();
        news.recreate(); // as on a rotation
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // the page the system restored for the 72-hour tab (the screen adds three new ones after it)
        TopNewsFrament days = (TopNewsFrament) news.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.tab_content_72).findFirst().get();
        // Refreshing the restored page must load the 72-hour titles, which shows the range
        // survived the recreation.
        days.refresh();
        List<String> titles = texts("links", l -> l.get("created_time").getAsLong() >= State.nowMicros() - 72 * HOUR, "title");
        Screens.await(() -> rowTexts(UserScreens.view(days.requireView(), RecyclerView.class), R.id.tvTitle).equals(titles));
    }
}
