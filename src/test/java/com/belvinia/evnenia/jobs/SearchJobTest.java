/*
 * Robolectric tests of searching against a freshly reset server: typed words go out as search.json
 * requests, which the tests count in server.log. Results, suggestions, history and tabs are read
 * back from the visible texts. Each search screen is reached the way a user reaches it, either
 * through MainActivity.openSearch or a topic's search text, with the started intent taken from the
 * previous screen's shadow. Tests also cover the result screen, search inside a topic, and a found
 * comment's copy and share popup. setUp also resets the search history singleton, so no test sees
 * another test's history.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.activity.SearchActivity;
import com.belvinia.evnenia.activity.SearchResultActivity;
import com.belvinia.evnenia.activity.SearchSectionActivity;
import com.belvinia.evnenia.activity.SectionActivity;
import com.belvinia.evnenia.frament.SearchAllFragment;
import com.belvinia.evnenia.frament.SearchFragment;
import com.belvinia.evnenia.frament.SearchTopicFragment;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.view.SearchView;
import com.belvinia.evnenia.view.tablayout.CTSmartTabLayout;

import app.search.history.SearchHistoryManager;

import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** J27: search with its history, suggestions and tabs; inside a topic; the result screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    /**
     * Replaced in every setUp; tests read its request log (server.log) and its data
     * (server.state).
     */
    private AppServer server;

    @Before
    public void setUp() {
        server = TestServer.reset();
        UserScreens.freshInstall();
        // the history store is a singleton: forget the list a former test loaded
        SearchHistoryManager.getInstance(EvneNiaApp.appContext).setSearchType(TypeUtil.SearchHistoryType.LINK);
    }

    /**
     * Polls with Screens.await until a visible text under root matches s. root is a Supplier
     * because the view may not exist yet, for example a tab whose fragment is still unbuilt. On
     * timeout the error is rethrown with the texts on show and the server log, and the first error
     * is kept as its cause.
     */
    private void awaitText(Supplier<View> root, String s) {
        try {
            Screens.await(() -> root.get() != null && PostsUi.text(root.get(), s) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + s + "\" in " + Screens.texts(root.get()) + "; server: " + server.log, e);
        }
    }

    /**
     * openSearch(0) only asks the main screen to start the search screen; the recorded intent is
     * then opened, so every call gives a new SearchActivity.
     */
    private static SearchActivity openSearch(MainActivity main) {
        main.openSearch(0);
        return UserScreens.open(SearchActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Setting the text alone only brings suggestions. The search itself is sent by the IME search
     * action, as the keyboard's search key would send it.
     */
    private static void type(SearchView view, String words) {
        view.searchInput.setText(words);
        view.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Each search sent adds one matching line, so tests can wait for the first, second, and later
     * search of the same words.
     */
    private long searches(String words) {
        return server.log.stream().filter(l -> l.contains("search.json") && l.contains("words=" + words)).count();
    }

    @Test
    public void historyIsKeptTappedAndCleared() {
        MainActivity main = UserScreens.main();
        SearchActivity first = openSearch(main);
        type(first.findViewById(R.id.SearchView), "kotlin");
        // The second screen is opened only after the first search has reached the server.
        Screens.await(() -> searches("kotlin") == 1);

        SearchActivity again = openSearch(main);
        awaitText(() -> again.findViewById(R.id.history_list), "kotlin");
        // Tapping the history entry searches again, which takes the count for kotlin from 1 to 2.
        PostsUi.text(again.findViewById(R.id.history_list), "kotlin").performClick();
        Screens.await(() -> searches("kotlin") == 2);

        SearchActivity clear = openSearch(main);
        ListView history = clear.findViewById(R.id.history_list);
        awaitText(() -> history, "kotlin");
        // filter_btn asks whether to clear the history, and the latest dialog's positive_button
        // confirms.
        clear.findViewById(R.id.filter_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertNull(PostsUi.text(history, "kotlin"));
        // With no history left, eample_layout shows instead. A newly opened search screen lists no
        // kotlin either, so the clearing was stored and not just hidden.
        assertTrue(clear.findViewById(R.id.eample_layout).isShown());
        assertNull(PostsUi.text(openSearch(main).findViewById(R.id.history_list), "kotlin"));
    }

    @Test
    public void suggestionsComeFromTheServerAndATapSearchesIt() {
        SearchActivity search = openSearch(UserScreens.main());
        SearchView bar = search.findViewById(R.id.SearchView);
        // Text without the search action: the server's suggestions for "photo" include a post
        // title and a topic, but not an unrelated post.
        bar.searchInput.setText("photo");
        awaitText(() -> bar, "Ten photos of autumn mountains");
        assertNotNull(PostsUi.text(bar, "Photography"));
        assertNull(PostsUi.text(bar, "Rust and Kotlin"));

        ListView list = UserScreens.view(bar, ListView.class);
        int at = 0;
        // Walks the adapter positions until it reaches the Photography item.
        while (!"Photography".equals(list.getItemAtPosition(at))) {
            at++;
        }
        // A tap on the suggestion searches its text once and hides the suggestion list.
        list.performItemClick(list.getChildAt(at), at, at);
        Screens.await(() -> searches("Photography") == 1);
        assertFalse(bar.isListShown());
    }

    /**
     * Returns the view of the first top-level fragment of cls; when type is given, that fragment's
     * searchType argument must also equal it. Returns null while no such fragment exists, which
     * the Supplier given to awaitText allows.
     */
    private static View tab(SearchActivity search, Class<? extends Fragment> cls, String type) {
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && (type == null || type.equals(f.requireArguments().getString("searchType")))) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void tabsShowPostsUsersAndTopics() {
        SearchActivity search = openSearch(UserScreens.main());
        // The single letter "o" matches posts, users and topics, so every tab gets results.
        type(search.findViewById(R.id.SearchView), "o");
        ViewPager pager = search.findViewById(R.id.viewPager);
        awaitText(() -> tab(search, SearchAllFragment.class, null), "A new compiler release speeds up builds");
        awaitText(() -> tab(search, SearchAllFragment.class, null).findViewById(R.id.list_section), "Open Source");
        // the users tab counts the two users found, bob and carol
        TextView usersCount = ((CTSmartTabLayout) search.findViewById(R.id.ctSmartTabLayout)).getTabAt(2).findViewById(R.id.badge);
        // The badge on the tab at index 2 must show the count and be visible.
        assertEquals("2", usersCount.getText().toString());
        assertTrue(usersCount.isShown());

        // Page 1 is the SearchFragment with searchType "2", which shows posts; page 2 is the one
        // with "3", which shows users; page 3 is the topic fragment.
        pager.setCurrentItem(1);
        awaitText(() -> tab(search, SearchFragment.class, "2"), "A new compiler release speeds up builds");

        pager.setCurrentItem(2);
        awaitText(() -> tab(search, SearchFragment.class, "3"), "carol");
        assertNotNull(PostsUi.text(tab(search, SearchFragment.class, "3"), "bob"));
        // "alice" has no "o" in it, so the users tab lists bob and carol only.
        assertNull(PostsUi.text(tab(search, SearchFragment.class, "3"), "alice"));

        pager.setCurrentItem(3);
        awaitText(() -> tab(search, SearchTopicFragment.class, null), "Photography");
        assertNotNull(PostsUi.text(tab(search, SearchTopicFragment.class, null), "Open Source"));
    }

    @Test
    public void searchInsideATopicFindsOnlyItsPostsAndAnEmptyKeywordShowsTheMessage() {
        MainActivity main = UserScreens.main();
        // Opens topic 1 from the main screen; the topic screen's search_text then starts
        // SearchSectionActivity.
        SectionActivity.startWithTopicId(main, "1", "test");
        SectionActivity topic = UserScreens.open(SectionActivity.class, shadowOf(main).getNextStartedActivity());
        awaitText(() -> topic.getWindow().getDecorView(), "Open Source");
        topic.findViewById(R.id.search_text).performClick();
        SearchSectionActivity search = UserScreens.open(SearchSectionActivity.class, shadowOf(topic).getNextStartedActivity());
        SearchView bar = search.findViewById(R.id.search_view);

        // An empty keyword shows search_keyword_empty, and no search.json request appears anywhere
        // in the log.
        type(bar, "");
        assertEquals(search.getString(R.string.search_keyword_empty), PostsUi.toast());
        assertFalse(server.log.toString().contains("search.json"));

        // Inside topic 1, "new" finds the compiler post, but not the libraries post that also
        // contains "new", since that post is not in the topic.
        type(bar, "new");
        View links = search.findViewById(R.id.link_recycler_view);
        awaitText(() -> links, "A new compiler release speeds up builds");
        assertNull(PostsUi.text(links, "City opens three new libraries"));
    }

    @Test
    public void theResultScreenSearchesItsTypeAgain() {
        // Built directly with type "3" (users); submitting "car" finds carol but not bob.
        Intent intent = new Intent(EvneNiaApp.appContext, SearchResultActivity.class).putExtra("type", "3");
        SearchResultActivity result = PostsUi.onTop(Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get());
        type(result.findViewById(R.id.main_search_layout), "car");
        View list = result.findViewById(R.id.recycler_view);
        awaitText(() -> list, "carol");
        assertNull(PostsUi.text(list, "bob"));
    }

    /** A shown item of the comment row's more popup: it has a size and a word; then it is tapped. */
    private static void tapPopup(int id) {
        // The popup is the latest one the application's shadow recorded. The looper is idled so
        // its items are laid out before their size is checked.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.widget.TextView item = popup.getContentView().findViewById(id);
        // The item must be shown with a size and a word, as a user could see it. After the tap the
        // popup must be closed.
        assertTrue(item.isShown() && item.getWidth() > 0 && item.getHeight() > 0 && item.getText().length() > 0);
        item.performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void myCommentFoundBySearchIsCopiedAndSharedFromItsMorePopup() {
        // alice's own comment is the one searched.
        TestServer.login("alice", "alice123");
        Intent intent = new Intent(EvneNiaApp.appContext, SearchActivity.class).putExtra("search_type", 1); // as my favourites open it
        SearchActivity search = PostsUi.onTop(Robolectric.buildActivity(SearchActivity.class, intent).setup().get());
        ((ViewPager) search.findViewById(R.id.viewPager)).setCurrentItem(1);
        type(search.findViewById(R.id.SearchView), "twice");
        View root = search.getWindow().getDecorView();
        awaitText(() -> root, "Builds got twice as fast for me.");
        // The comment_more control of the row that holds the comment text opens the popup. It is
        // tapped again before each action, because every action closes the popup.
        View more = PostsUi.rowOf(PostsUi.text(root, "Builds got twice as fast for me.")).findViewById(R.id.comment_more);

        more.performClick();
        tapPopup(R.id.shareTxt); // 复制: the comment's words
        android.content.ClipboardManager clip = (android.content.ClipboardManager) search.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Copying puts exactly the comment's words into the first clip item.
        assertEquals("Builds got twice as fast for me.", clip.getPrimaryClip().getItemAt(0).getText().toString());

        more.performClick();
        tapPopup(R.id.blockTxt); // 分享: the share sheet
        // Sharing opens a ShareMenuDialog as the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.belvinia.evnenia.view.ShareMenuDialog);
    }
}
