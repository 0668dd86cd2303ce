/*
 * Robolectric tests for subjects: opening the category list from the home drop-down, opening a
 * subject's screen, and checking which links each pager page loads from the reset test server.
 * openSubject polls the list until a row with the wanted text shows, taps it, and opens the
 * started SubjectActivity. page selects a pager position and waits until that page's presenter
 * holds exactly the expected link ids in order. A subject whose screen uses AreaFragment has hot,
 * new and one page per area of the category menu, and other subjects get a LinkFragment. When the
 * menu has not arrived, a subject screen's pager has no adapter.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.activity.SubjectActivity;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.OperationInfo;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.frament.AreaFragment;
import com.belvinia.evnenia.frament.BaseLinkFragment;
import com.belvinia.evnenia.frament.LinkFragment;
import com.belvinia.evnenia.frament.MainSubjectsFragment;
import com.belvinia.evnenia.frament.MainTabFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4: the subjects list of the home drop-down, a subject's screen with its areas and links. */
@RunWith(RobolectricTestRunner.class)
public class SubjectJobTest {

    @Before
    public void setUp() {
        // freshInstall skips the privacy notice, then the server's tables are reset.
        UserScreens.freshInstall();
        TestServer.reset();
    }

    /**
     * Returns the ids in the presenter's order, so comparing the lists also checks order.
     */
    private static List<Integer> ids(BaseLinkFragment list) {
        List<Integer> ids = new ArrayList<>();
        for (Link l : list.getPresenter().getLinks()) {
            ids.add(l.getId());
        }
        return ids;
    }

    /** Shows the pager's page and waits for its list to hold these links. */
    private static void page(ViewPager pager, int position, List<Integer> expected) {
        pager.setCurrentItem(position);
        // getItem is asked for the fragment at the position and read as a BaseLinkFragment.
        BaseLinkFragment list = (BaseLinkFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
        // Polls because the page's links arrive from the server after it is shown.
        Screens.await(() -> ids(list).equals(expected));
    }

    /** Taps the subject row showing that name; returns the screen it opens. */
    private static SubjectActivity openSubject(MainActivity main, RecyclerView rows, String name) {
        // The tap happens inside the poll, so it runs only once a matching row has been bound.
        Screens.await(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (Screens.texts(rows.getChildAt(i)).contains(name)) {
                    Screens.tap(rows.getChildAt(i).findViewById(R.id.list_item));
                    return true;
                }
            }
            return false;
        });
        // The tap started SubjectActivity, and open checks the intent names it before building it.
        return UserScreens.open(SubjectActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theSubjectsListOpensEachSubjectWithItsLinks() {
        MainActivity main = UserScreens.main();
        // Four pending topics means the category menu has loaded, giving the pager of subject 1
        // its four pages.
        Screens.await(() -> Screens.fragment(main, MainTabFragment.class) != null
                && EvneNiaApp.pendingTopics.size() == 4); // 最热, 最新 and the menu's 科技, 生活
        Screens.fragment(main, MainTabFragment.class).requireView().findViewById(R.id.left_img).performClick();
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gridView);
        // Item 9 of the drop-down grid opens the subjects list.
        grid.performItemClick(grid, 9, 9); // 分类
        Screens.await(() -> Screens.fragment(main, MainSubjectsFragment.class) != null);
        RecyclerView rows = Screens.fragment(main, MainSubjectsFragment.class).requireView().findViewById(R.id.recyclerview);

        // subject 1 pages by area: hot, new, then each area of the menu
        SubjectActivity tec = openSubject(main, rows, "科技");
        ViewPager pager = tec.fragment.requireView().findViewById(R.id.viewPager);
        assertTrue(tec.fragment instanceof AreaFragment);
        // Four pages: hot, new, then the two menu areas, with page 2 titled by the first area.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("科技", pager.getAdapter().getPageTitle(2));
        // Page 0 lists links 101 to 104 in that order, and page 2 keeps only 101 and 104.
        page(pager, 0, List.of(101, 102, 103, 104));
        page(pager, 2, List.of(101, 104));

        // any other subject: hot and new tabs of its own links
        SubjectActivity scoff = openSubject(main, rows, "段子");
        assertTrue(scoff.fragment instanceof LinkFragment);
        // Page 1 of this subject holds links 105 and 107.
        page(scoff.fragment.requireView().findViewById(R.id.viewPager), 1, List.of(105, 107));
    }

    @Test
    public void aSubjectWithNoAreasShowsNoPager() {
        // Clearing the static topics simulates a category menu that has not loaded yet.
        EvneNiaApp.pendingTopics.clear(); // the category menu has not arrived
        Subject tec = new Subject(1, "tec", "科技", "r/tec");
        SubjectActivity screen = UserScreens.open(SubjectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class).putExtra("operation", new OperationInfo(tec.getName_cn(), tec)));
        Screens.await(() -> screen.fragment.getView() != null);
        // With no areas the pager is left with no adapter.
        assertNull(((ViewPager) screen.fragment.requireView().findViewById(R.id.viewPager)).getAdapter());
    }
}
