/*
 * Robolectric tests of topics (sections): the topics tab with its followed and recommended lists,
 * a topic's posts and sorting, following, publishing, creating and editing a topic, adding
 * managers, banning members, and recovering deleted posts. Each test starts from a reset server
 * and a fresh install, logs in where needed, and moves through the screens by tapping controls and
 * opening the intent each screen started. Outcomes are checked in the server's state (sections,
 * links, sectionManagers, sectionBans, uploads, comments) or its log, with waits because requests
 * finish later. The assertions tie alice to jid 10001, bob to 10002 and carol to 10003.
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
import android.widget.EditText;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.activity.SearchActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.SectionActivity;
import com.belvinia.evnenia.activity.SectionDetailActivity;
import com.belvinia.evnenia.activity.SectionPublishActivity;
import com.belvinia.evnenia.activity.SectionsActivity;
import com.belvinia.evnenia.frament.FollowedFragment;
import com.belvinia.evnenia.frament.SectionFragment;
import com.belvinia.evnenia.frament.SectionsFragment;
import com.belvinia.evnenia.view.SearchView;

import java.util.function.Supplier;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppServer;

/** J22, J23, J27: topics (sections) browsed and followed, a topic viewed, search. */
@RunWith(RobolectricTestRunner.class)
public class SectionJobsTest {
    /**
     * Replaced in every setUp; read through state.find, state.rows, state.uploads and log.
     */
    private AppServer server;

    /**
     * Runs before each test, so no login, follow or upload carries over from an earlier test.
     */
    @Before
    public void setUp() {
        server = TestServer.reset();
        UserScreens.freshInstall();
    }

    /** The home screen with its second bottom tab (topics) chosen. */
    private static SectionFragment openSectionsTab(MainActivity main) {
        // The looper is idled after the tap so the tab's fragment is added before it is looked up
        // at any depth.
        UserScreens.views(main.findViewById(R.id.bottom_layout), BaseTabItem.class).get(1).performClick();
        ShadowLooper.idleMainLooper();
        return Screens.fragment(main, SectionFragment.class);
    }

    /** Waits until a shown text under the view contains s. */
    private void awaitText(Supplier<View> root, String s) {
        // Polls until s is shown under root. On timeout it fails with the texts that are shown and
        // the server log, and keeps the first error as its cause.
        try {
            Screens.await(() -> root.get() != null && PostsUi.text(root.get(), s) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + s + "\" in " + Screens.texts(root.get()) + "; server: " + server.log, e);
        }
    }

    /**
     * A row's top is relative to its list, so for two rows of one list the smaller value is the
     * row shown higher.
     */
    private static int top(View root, String s) {
        return PostsUi.rowOf(PostsUi.text(root, s)).getTop();
    }

    /** A tap on the text s in a list row: it reaches the nearest view holding the text that takes taps. Returns the screen opened. */
    private static Intent tapRowText(android.app.Activity screen, String s) {
        // Climbs from the text to the first ancestor with a click listener. Reaching the
        // RecyclerView means no part of the row takes taps, and the assertion fails before
        // anything is clicked.
        View v = PostsUi.text(screen.getWindow().getDecorView(), s);
        while (!(v instanceof androidx.recyclerview.widget.RecyclerView) && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        assertFalse("no view of the row holds \"" + s + "\" and takes the tap", v instanceof androidx.recyclerview.widget.RecyclerView);
        v.performClick();
        // The intent the tap started, or null if it started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Searches the followers array of topic `section` as JSON text for the jid in quotes, so
     * "1000" does not match inside "10001".
     */
    private static boolean follows(AppServer server, int section, String jid) {
        return server.state.find("sections", "id", section).getAsJsonArray("followers").toString().contains("\"" + jid + "\"");
    }

    @Test
    public void j22_followedTopicsShowTheirPostsAndUnfollowingEmptiesThem() {
        // alice follows Open Source but not Photography, so her followed list shows topic 1's
        // posts and not the autumn photos.
        TestServer.login("alice", "alice123");
        MainActivity main = UserScreens.main();
        SectionFragment tab = openSectionsTab(main);
        FollowedFragment followed = Screens.fragment(main, FollowedFragment.class);
        awaitText(followed::getView, "Rust and Kotlin compared on Android");
        assertNotNull(PostsUi.text(followed.getView(), "A new compiler release speeds up builds"));
        assertNull(PostsUi.text(followed.getView(), "Ten photos of autumn mountains"));

        // the action icon (search icon once topics are followed) opens the followed topics
        Screens.tap(tab.getView().findViewById(R.id.action_icon));
        // Screens.tap checks that the icon can be seen before clicking it; the screen it started
        // is then opened from main's shadow.
        SectionsActivity mine = UserScreens.open(SectionsActivity.class, shadowOf(main).getNextStartedActivity());
        awaitText(() -> mine.getWindow().getDecorView(), "Open Source");
        assertNull(PostsUi.text(mine.getWindow().getDecorView(), "Photography"));
        // a tap on the row opens the topic
        Intent opened = tapRowText(mine, "Open Source");
        // Only the target class of the started intent is checked; the topic screen is not opened.
        assertEquals(SectionActivity.class.getName(), opened.getComponent().getClassName());

        // unfollowing there empties the tab's followed posts
        PostsUi.rowOf(PostsUi.text(mine.getWindow().getDecorView(), "Open Source")).findViewById(R.id.btn_add_follow).performClick();
        // First the server drops 10001 from topic 1's followers. Then the tab's fragment, the same
        // instance as before, loses that topic's posts without being opened again.
        Screens.await(() -> !follows(server, 1, "10001"));
        Screens.await(() -> PostsUi.text(followed.getView(), "Rust and Kotlin compared on Android") == null);
    }

    @Test
    public void j22_theFollowedTopicsScreenSurvivesBeingRecreated() {
        TestServer.login("alice", "alice123");
        MainActivity main = UserScreens.main();
        Screens.tap(openSectionsTab(main).getView().findViewById(R.id.action_icon));
        ActivityController<SectionsActivity> mine = Robolectric.buildActivity(SectionsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // recreate() destroys the activity and builds it again. Exactly one SectionsFragment must
        // remain, not a restored one plus a new one, and it must load the list again.
        mine.recreate(); // as on a rotation
        ShadowLooper.idleMainLooper();
        assertEquals(1, mine.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SectionsFragment).count());
        awaitText(() -> mine.get().getWindow().getDecorView(), "Open Source");
    }

    @Test
    public void j22_aRecommendedTopicOpensFromItsRow() {
        // carol follows no topic, so the same action icon opens the recommended topics instead.
        TestServer.login("carol", "carol123");
        MainActivity main = UserScreens.main();
        SectionFragment tab = openSectionsTab(main);
        // following no topic, the action icon opens the recommended ones
        Screens.tap(tab.getView().findViewById(R.id.action_icon));
        SectionsActivity hot = UserScreens.open(SectionsActivity.class, shadowOf(main).getNextStartedActivity());
        awaitText(() -> hot.getWindow().getDecorView(), "Photography");
        Intent opened = tapRowText(hot, "Photography");
        assertEquals(SectionActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void j22_loggedOutTheFollowedListShowsTheLoginPanel() {
        // With no login, the followed fragment shows a visible loginButton and hides its
        // recycler_view.
        MainActivity main = UserScreens.main();
        openSectionsTab(main);
        FollowedFragment followed = Screens.fragment(main, FollowedFragment.class);
        Screens.await(() -> followed.getView().findViewById(R.id.loginButton) != null
                && followed.getView().findViewById(R.id.loginButton).isShown());
        assertFalse(followed.getView().findViewById(R.id.recycler_view).isShown());
    }

    @Test
    public void j23_topicShowsItsPostsHotFirstOrNewestAndFollows() {
        // bob (10002) is logged in, so following adds 10002 to topic 1.
        TestServer.login("bob", "bob12345");
        // Post 104's score is raised to 200 before the topic loads, so in hot order it sits above
        // 101, which is listed first when sorted by newest.
        server.state.find("links", "id", 104).addProperty("score", "200");
        MainActivity main = UserScreens.main();
        SectionActivity.startWithTopicId(main, "1", "test");
        SectionActivity topic = UserScreens.open(SectionActivity.class, shadowOf(main).getNextStartedActivity());
        View root = topic.getWindow().getDecorView();
        awaitText(() -> root, "Rust and Kotlin compared on Android");
        awaitText(() -> root, "Open Source");
        // hot first (by score, 104 raised above 101); tapping the sort text brings newest first: 101 above 104
        assertTrue(top(root, "Rust and Kotlin") < top(root, "A new compiler release"));
        // Tapping sort_text reloads the list newest first. The wait needs both rows shown again
        // with 101 above 104, and the label then reads created_order.
        root.findViewById(R.id.sort_text).performClick();
        Screens.await(() -> PostsUi.text(root, "A new compiler release") != null && PostsUi.text(root, "Rust and Kotlin") != null
                && top(root, "A new compiler release") < top(root, "Rust and Kotlin"));
        assertEquals(topic.getString(R.string.created_order), ((android.widget.TextView) root.findViewById(R.id.sort_text)).getText().toString());

        // attention_text follows the topic; the wait ends when 10002 is among topic 1's followers.
        root.findViewById(R.id.attention_text).performClick();
        Screens.await(() -> follows(server, 1, "10002"));
    }

    @Test
    public void j23_aBannedUserTappingPublishSeesBanT() {
        // alice taps publish in topic 2: the banT toast shows and no screen is started.
        TestServer.login("alice", "alice123");
        MainActivity main = UserScreens.main();
        SectionActivity.startWithTopicId(main, "2", "test");
        SectionActivity topic = UserScreens.open(SectionActivity.class, shadowOf(main).getNextStartedActivity());
        awaitText(() -> topic.getWindow().getDecorView(), "Photography");
        topic.findViewById(R.id.public_layout).performClick();
        assertEquals(topic.getString(R.string.banT), PostsUi.toast());
        assertNull(shadowOf(topic).getNextStartedActivity());
    }

    /**
     * The title's right text opens the member search; the recorded intent is opened and the words
     * are submitted there.
     */
    private static android.app.Activity searchMember(android.app.Activity list, String words) {
        ((com.belvinia.evnenia.view.TitleView) list.findViewById(R.id.title_view)).getRightTextView().performClick();
        android.app.Activity search = UserScreens.open(com.belvinia.evnenia.activity.SearchMemberActivity.class, shadowOf(list).getNextStartedActivity());
        findMember(search, words);
        return search;
    }

    /**
     * Submits the words as the keyboard's search key would: text first, then IME_ACTION_SEARCH.
     */
    private static void findMember(android.app.Activity search, String words) {
        SearchView input = search.findViewById(R.id.search);
        input.searchInput.setText(words);
        input.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Taps that button of the shown make-manager or ban dialog; the button shows a word at a size. */
    private static android.app.Dialog tapUserDialog(int button) {
        // getShownDialogs also keeps dialogs that were closed, so this keeps the last
        // UserTypeDialog that is still showing; one must be showing for the lookup below.
        android.app.Dialog shown = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            shown = d instanceof com.belvinia.evnenia.view.dialog.UserTypeDialog && d.isShowing() ? d : shown;
        }
        // Idled so the dialog's button is laid out before its size is checked.
        ShadowLooper.idleMainLooper();
        android.widget.TextView b = shown.findViewById(button);
        assertTrue(b.isShown() && b.getWidth() > 0 && b.getHeight() > 0 && b.getText().length() > 0);
        b.performClick();
        return shown;
    }

    @Test
    @org.robolectric.annotation.Config(shadows = WalletJobTest.ShadowManagedDialogs.class) // the screens build their dialog in onCreateDialog(int, Bundle)
    public void j26_aManagerAddsAManagerAndBansAMemberAndANoMatchSearchShowsTheEmptyView() {
        // bob manages topic 1, so its detail screen offers the manager and ban lists.
        TestServer.login("bob", "bob12345");
        MainActivity main = UserScreens.main();
        SectionActivity.startWithTopicId(main, "1", "test");
        SectionActivity topic = UserScreens.open(SectionActivity.class, shadowOf(main).getNextStartedActivity());
        // detail_button shows only after the topic has loaded, so the test waits for it before
        // tapping.
        Screens.await(() -> topic.findViewById(R.id.detail_button).isShown());
        topic.findViewById(R.id.detail_button).performClick();
        SectionDetailActivity detail = UserScreens.open(SectionDetailActivity.class, shadowOf(topic).getNextStartedActivity());

        // row_third opens the managers list, which already shows bob.
        detail.findViewById(R.id.row_third).performClick();
        android.app.Activity managers = UserScreens.open(com.belvinia.evnenia.activity.SectionUserActivity.class, shadowOf(detail).getNextStartedActivity());
        awaitText(() -> managers.getWindow().getDecorView(), "bob");
        android.app.Activity find = searchMember(managers, "alice");
        awaitText(() -> find.findViewById(R.id.recycler), "alice");
        View aliceRow = PostsUi.rowOf(PostsUi.text(find.findViewById(R.id.recycler), "alice"));
        aliceRow.findViewById(R.id.btn_cancel_manager).performClick();
        // The first dialog is cancelled and must close; the second tap opens it again and
        // confirms.
        assertFalse(tapUserDialog(R.id.cancel_button).isShowing()); // cancel closes it
        aliceRow.findViewById(R.id.btn_cancel_manager).performClick();
        tapUserDialog(R.id.positive_button);
        // Confirming adds a sectionManagers row for 10001, the alice found by the search.
        Screens.await(() -> server.state.rows("sectionManagers", m -> m.get("jid").getAsString().equals("10001")).size() == 1);

        // name_row opens the banned-members list, where carol is searched.
        detail.findViewById(R.id.name_row).performClick();
        android.app.Activity banned = UserScreens.open(com.belvinia.evnenia.activity.SectionUserActivity.class, shadowOf(detail).getNextStartedActivity());
        android.app.Activity ban = searchMember(banned, "carol");
        awaitText(() -> ban.findViewById(R.id.recycler), "carol");
        // member_image is the empty view: it is hidden while a matching row shows.
        assertFalse(ban.findViewById(R.id.member_image).isShown());
        PostsUi.rowOf(PostsUi.text(ban.findViewById(R.id.recycler), "carol")).findViewById(R.id.btn_cancel_manager).performClick();
        tapUserDialog(R.id.positive_button);
        // Confirming the ban adds a sectionBans row for 10003.
        Screens.await(() -> server.state.rows("sectionBans", b -> b.get("jid").getAsString().equals("10003")).size() == 1);

        // no match: the empty view instead of rows
        findMember(ban, "nobody");
        // With no match, the empty view shows at a real height and carol's row is gone.
        Screens.await(() -> ban.findViewById(R.id.member_image).isShown() && ban.findViewById(R.id.member_image).getHeight() > 0);
        assertNull(PostsUi.text(ban.findViewById(R.id.recycler), "carol"));
    }

    /**
     * The started intent of openSearch(0) is opened as a new SearchActivity each time.
     */
    private static SearchActivity openSearch(MainActivity main) {
        main.openSearch(0);
        return UserScreens.open(SearchActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * The EditText is found by its type inside SearchView and then submitted with the search
     * action.
     */
    private static void type(SearchActivity search, String words) {
        EditText input = UserScreens.view(search.findViewById(R.id.SearchView), EditText.class);
        input.setText(words);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void j27_searchFindsPostsUsersAndTopicsFromTheServersData() {
        MainActivity main = UserScreens.main();
        SearchActivity search = openSearch(main);
        type(search, "kotlin");
        View root = search.getWindow().getDecorView();
        awaitText(() -> root, "Rust and Kotlin compared on Android");
        // "kotlin" shows the Rust and Kotlin post but not the photos post, and the log holds a
        // search.json request.
        assertNull(PostsUi.text(root, "Ten photos of autumn mountains"));
        assertTrue(server.log.toString().contains("search.json"));
    }

    @Test
    public void j27_anEmptyKeywordSendsNothing() {
        MainActivity main = UserScreens.main();
        SearchActivity search = openSearch(main);
        // Only requests logged after this index are checked, so requests made while the screen
        // loaded do not count.
        int before = server.log.size();
        type(search, "");
        ShadowLooper.idleMainLooper();
        assertFalse(server.log.subList(before, server.log.size()).toString().contains("search.json"));
        // search_layout stays on show after the empty submit.
        assertTrue(search.findViewById(R.id.search_layout).isShown());
    }
    @Test
    public void j24_creatingATopicWithoutCoverOrDescriptionShowsTheNeedDataTip() {
        TestServer.login("bob", "bob12345");
        SearchActivity search = openSearch(UserScreens.main());
        // openSectionDetail starts the detail screen for a new topic, whose hint_text is the
        // create action.
        search.openSectionDetail();
        SectionDetailActivity detail = UserScreens.open(SectionDetailActivity.class, shadowOf(search).getNextStartedActivity());
        // Without a cover or description the need-data toast shows, and no section/create request
        // is logged.
        detail.findViewById(R.id.hint_text).performClick();
        assertEquals(detail.getString(R.string.section_detail_need_data_tip), PostsUi.toast());
        assertFalse(server.log.toString().contains("section/create"));
    }

    @Test
    public void j25_postingInATopicOpensThePostAndAnEmptyTitleIsRefused() {
        TestServer.login("alice", "alice123");
        MainActivity main = UserScreens.main();
        SectionActivity.startWithTopicId(main, "1", "test");
        SectionActivity topic = UserScreens.open(SectionActivity.class, shadowOf(main).getNextStartedActivity());
        awaitText(() -> topic.getWindow().getDecorView(), "Open Source");
        // public_layout opens the publish screen for topic 1.
        topic.findViewById(R.id.public_layout).performClick();
        SectionPublishActivity publish = PostsUi.onTop(UserScreens.open(SectionPublishActivity.class, shadowOf(topic).getNextStartedActivity()));

        // Publishing with an empty title shows section_publish_empty_title.
        publish.findViewById(R.id.publish).performClick();
        assertEquals(publish.getString(R.string.section_publish_empty_title), PostsUi.toast());

        ((EditText) publish.findViewById(R.id.title_et)).setText("Gradle daemons explained");
        ((EditText) publish.findViewById(R.id.content_et)).setText("Keep the daemon warm.");
        publish.findViewById(R.id.publish).performClick();
        // Either a started screen or a finishing one ends the wait. The new link must belong to
        // topic 1, the screen must be finishing, and EvneNiaApp.currentLink must hold the new
        // post.
        Screens.await(() -> shadowOf(publish).getNextStartedActivity() != null || publish.isFinishing());
        assertEquals("1", server.state.rows("links", l -> l.get("title").getAsString().equals("Gradle daemons explained"))
                .get(0).get("sectionId").getAsString());
        assertTrue(publish.isFinishing());
        assertEquals("Gradle daemons explained", EvneNiaApp.currentLink.getTitle());
    }

    /** Picks a picture in the picker the detail screen opened, then crops it as the crop app would. */
    private static void pickAndCrop(SectionDetailActivity detail) throws Exception {
        // The detail screen's request for a picture; the picker activity is built from that
        // request's intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
        android.app.Activity picker = org.robolectric.Robolectric.buildActivity(app.permission.ImagePickActivity.class, open.intent).setup().get();
        // A gallery answers with a content uri, which the picker copies into the app's cache.
        Intent chosen = new Intent().setData(androidx.core.content.FileProvider.getUriForFile(detail, detail.getPackageName() + ".fileprovider", picture()));
        // The picker's own gallery request is answered with a content uri for a new PNG. The
        // picker then copies it and finishes on its own, which is awaited.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, chosen);
        TestServer.await(picker::isFinishing);
        // The picker's result code and intent are handed back to the detail screen, which then
        // asks for a crop.
        shadowOf(detail).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // Another app reads and writes only through content uris that the app grants it.
        android.net.Uri output = crop.intent.getParcelableExtra("output");
        assertEquals("content", crop.intent.getData().getScheme());
        assertEquals("content", output.getScheme());
        // Writes a picture to the crop's output uri before RESULT_OK is returned with an empty
        // intent, so the output already holds an image when the detail screen gets the result.
        try (java.io.OutputStream out = detail.getContentResolver().openOutputStream(output)) {
            java.nio.file.Files.copy(picture().toPath(), out);
        }
        shadowOf(detail).receiveResult(crop.intent, android.app.Activity.RESULT_OK, new Intent());
    }

    private static java.io.File picture() throws Exception {
        // A 30 by 30 PNG in the app's cache directory, where FileProvider serves it from; every
        // call makes a new file.
        java.io.File f = java.io.File.createTempFile("cover", ".png", org.robolectric.RuntimeEnvironment.getApplication().getCacheDir());
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    private static String uploadedUrl(AppServer server) {
        // Exactly one upload must have happened; its key is the uploaded url, and the topic's
        // imgUrl must end with it.
        assertEquals(1, server.state.uploads.size());
        return server.state.uploads.keySet().iterator().next();
    }

    @Test
    public void j24_aTopicIsCreatedWithItsNameCoverAndDescription() throws Exception {
        // Storage permissions are granted beforehand, so picking a picture asks for nothing.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestServer.login("bob", "bob12345");
        SearchActivity search = openSearch(UserScreens.main());
        search.openSectionDetail();
        SectionDetailActivity detail = UserScreens.open(SectionDetailActivity.class, shadowOf(search).getNextStartedActivity());
        // row_fourth asks SettingNameActivity for a name, for a result that is handed back by hand
        // below.
        detail.findViewById(R.id.row_fourth).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult nameRequest = shadowOf(detail).getNextStartedActivityForResult();
        android.app.Activity name = UserScreens.open(com.belvinia.evnenia.activity.SettingNameActivity.class, nameRequest.intent);
        ((EditText) name.findViewById(R.id.name_input)).setText("Astronomy");
        ((com.belvinia.evnenia.view.TitleView) name.findViewById(R.id.title_view)).getRightTextView().performClick();
        // Tapping the title's right text finishes the name screen; its result code and intent are
        // then passed back to the detail screen.
        assertTrue(name.isFinishing());
        shadowOf(detail).receiveResult(nameRequest.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        detail.findViewById(R.id.row_second).performClick();
        pickAndCrop(detail);
        ((EditText) detail.findViewById(R.id.description_input)).setText("Stars and telescopes");
        // hint_text creates the topic. The wait ends when the detail screen finishes; the server
        // then holds a section named Astronomy with the description as notice, the uploaded cover
        // and bob's jid as managerJid.
        detail.findViewById(R.id.hint_text).performClick();

        Screens.await(detail::isFinishing);
        assertEquals(detail.getString(R.string.create_section_success), PostsUi.toast());
        com.google.gson.JsonObject made = server.state.find("sections", "name", "Astronomy");
        assertEquals("Stars and telescopes", made.get("notice").getAsString());
        assertTrue(made.get("imgUrl").getAsString().endsWith(uploadedUrl(server)));
        assertEquals("10002", made.get("managerJid").getAsString());
    }

    /** bob's topic 1 details, opened from the topic's detail button. */
    private static SectionDetailActivity topicDetails(MainActivity main) {
        // Opens topic 1, waits for detail_button to appear, then opens the detail screen it
        // starts.
        SectionActivity.startWithTopicId(main, "1", "test");
        SectionActivity topic = UserScreens.open(SectionActivity.class, shadowOf(main).getNextStartedActivity());
        Screens.await(() -> topic.findViewById(R.id.detail_button).isShown());
        topic.findViewById(R.id.detail_button).performClick();
        return UserScreens.open(SectionDetailActivity.class, shadowOf(topic).getNextStartedActivity());
    }

    @Test
    public void j24_theCreatorChangesTheCoverAndDescriptionAManagerCannot() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestServer.login("bob", "bob12345");
        SectionDetailActivity detail = topicDetails(UserScreens.main());
        EditText description = detail.findViewById(R.id.description_input);
        // The detail screen loads topic 1's current notice into the description field.
        assertEquals("Free software news", description.getText().toString());
        detail.findViewById(R.id.row_second).performClick();
        pickAndCrop(detail);
        description.setText("News of free software, weekly");
        ((com.belvinia.evnenia.view.TitleView) detail.findViewById(R.id.title_view)).getRightTextView().performClick();

        // Saving through the title's right text finishes the screen; topic 1's notice and imgUrl
        // are then updated on the server.
        Screens.await(detail::isFinishing);
        assertEquals(detail.getString(R.string.modify_section_success), PostsUi.toast());
        com.google.gson.JsonObject topic = server.state.find("sections", "id", 1);
        assertEquals("News of free software, weekly", topic.get("notice").getAsString());
        assertTrue(topic.get("imgUrl").getAsString().endsWith(uploadedUrl(server)));

        // a manager who did not create the topic sees it read-only
        server.state.add("sectionManagers", stubserver.State.obj("sectionId", 1, "jid", "10001"));
        // alice is made a manager of topic 1 directly in the server state. She did not create the
        // topic, so the description field is disabled for her.
        TestServer.login("alice", "alice123");
        SectionDetailActivity other = topicDetails(UserScreens.main());
        assertFalse(other.findViewById(R.id.description_input).isEnabled());
        // Drains every request started for a result so far, so the check after the cover tap sees
        // only what that tap starts.
        while (shadowOf(other).getNextStartedActivityForResult() != null) {
            // drop the screens opened on the way here
        }
        other.findViewById(R.id.row_second).performClick();
        // A manager who is not the creator gets no picker from the cover row.
        assertNull(shadowOf(other).getNextStartedActivityForResult());
    }

    @Test
    public void j26_aManagerRecoversADeletedPostAndComment() {
        TestServer.login("bob", "bob12345");
        SectionDetailActivity detail = topicDetails(UserScreens.main());
        // section_row opens the deleted-items screen; its view_pager shows posts on page 0.
        detail.findViewById(R.id.section_row).performClick();
        android.app.Activity trash = UserScreens.open(com.belvinia.evnenia.activity.DeleManagerActivity.class, shadowOf(detail).getNextStartedActivity());
        View posts = trash.findViewById(R.id.view_pager);
        awaitText(() -> posts, "An off-topic post removed by the manager");
        View row = PostsUi.rowOf(PostsUi.text(posts, "An off-topic post removed by the manager"));
        // The deleted post's row must name bob; on failure the message lists the row's texts.
        assertTrue(Screens.texts(row).toString(), Screens.texts(row).toString().contains("bob"));
        android.widget.TextView recover = row.findViewById(R.id.text_view1);
        assertEquals(trash.getString(R.string.text_undo_recover), recover.getText().toString());
        // Recovering changes the row's text to text_undo_recovered and puts link 199 back on the
        // server.
        recover.performClick();
        Screens.await(() -> trash.getString(R.string.text_undo_recovered).equals(recover.getText().toString()));
        assertNotNull(server.state.find("links", "id", 199));

        ((androidx.viewpager.widget.ViewPager) posts).setCurrentItem(1);
        // Page 1 lists deleted comments; comment 5099 is recovered the same way and must exist on
        // the server again.
        awaitText(() -> posts, "Spam removed by the manager");
        android.widget.TextView recoverComment = PostsUi.rowOf(PostsUi.text(posts, "Spam removed by the manager")).findViewById(R.id.text_view1);
        recoverComment.performClick();
        Screens.await(() -> trash.getString(R.string.text_undo_recovered).equals(recoverComment.getText().toString()));
        assertNotNull(server.state.find("comments", "id", 5099));
    }
}
