/*
 * Drives account screens end to end against the stub server: a test logs in through
 * TestServer.login when needed, opens the Mine tab through UserScreens, taps its way through the
 * app's screens, and then checks the views together with the server's state rows and request log.
 * setUp resets the server seed and the app's static state before UserScreens.freshInstall.
 * Robolectric only records started activities, so next() takes the recorded intent and
 * UserScreens.open builds the screen, while screen results go back through receiveResult. Server
 * replies come on other threads, so checks that depend on them use TestServer.await or
 * Screens.await rather than a single looper idle.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.ContactBlankActivity;
import com.belvinia.evnenia.activity.DestoryAccountActivity;
import com.belvinia.evnenia.activity.DestoryAccountConfirmActivity;
import com.belvinia.evnenia.activity.EditUserInfoActivity;
import com.belvinia.evnenia.activity.FansActivity;
import com.belvinia.evnenia.activity.FavouriteActivity;
import com.belvinia.evnenia.activity.HistoryActivity;
import com.belvinia.evnenia.activity.InputActivity;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.activity.MineActivity;
import com.belvinia.evnenia.activity.MinePageActivity;
import com.belvinia.evnenia.activity.MyActionActivity;
import com.belvinia.evnenia.activity.adapter.LinkViewHolder;
import com.belvinia.evnenia.frament.ActionFragment;
import com.belvinia.evnenia.view.TabContent;
import com.belvinia.evnenia.activity.PersonCenterActivity;
import com.belvinia.evnenia.activity.SettingActivity;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.databinding.ActivityCancleAccountBinding;
import com.belvinia.evnenia.databinding.ActivityCancleAccountConfirmBinding;
import com.belvinia.evnenia.databinding.FragmentMineBinding;
import com.belvinia.evnenia.databinding.SettingBinding;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.frament.MineFragment;
import com.belvinia.evnenia.view.LoopView;
import com.belvinia.evnenia.view.dialog.CheckConfirmDialog;
import com.belvinia.evnenia.view.dialog.ConfirmDialog;
import com.belvinia.evnenia.view.dialog.LoginDialog;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AppServer;
import stubserver.State;

/** J12 profile, J14 other users, J15 log out and delete account, each from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private AppServer server;

    @Before
    public void setUp() {
        // reset restores the seed rows, so rows a test adds or deletes never reach the next test.
        server = TestServer.reset();
        UserScreens.freshInstall();
    }

    private static Intent next(Activity from) {
        // Each call takes one intent off Robolectric's queue of started activities, and returns
        // null when nothing more was started.
        return shadowOf(from).getNextStartedActivity();
    }

    /** The latest toast's text, plain or custom. */
    static String toast() {
        // Fails when no toast was shown at all; a custom toast with an empty plain text is read by
        // joining the text of every TextView in its view, in tree order.
        Toast t = ShadowToast.getLatestToast();
        assertNotNull("no toast", t);
        String text = ShadowToast.getTextOfLatestToast();
        if ((text == null || text.isEmpty()) && t.getView() != null) {
            StringBuilder b = new StringBuilder();
            for (TextView v : UserScreens.views(t.getView(), TextView.class)) {
                b.append(v.getText());
            }
            text = b.toString();
        }
        return text;
    }

    /** The screen's own layout (BaseActivity puts it first in its shared root). */
    private static View page(Activity a) {
        // Goes from the content frame to its first child, then to that child's first child.
        return ((android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private static void clickPositive(Dialog d) {
        // Asserting the dialog is showing first makes a dialog that never appeared fail here
        // rather than at the click.
        assertTrue(d.isShowing());
        d.findViewById(R.id.positive_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pick(Dialog list, int item) {
        // Clicks the list row at that adapter position, then idles so the click's handler runs.
        shadowOf((ListView) list.findViewById(R.id.list_view)).performItemClick(item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void profileEditsAreSavedOnTheServerAndShownOnTheMineTab() {
        TestServer.login("alice", "alice123");
        MainActivity main = UserScreens.main();
        MineFragment mine = UserScreens.openMineTab(main);
        FragmentMineBinding tab = FragmentMineBinding.bind(mine.getView());
        assertEquals("alice", tab.nameText.getText().toString());

        Screens.tap(tab.itemFirst);
        EditUserInfoActivity edit = UserScreens.open(EditUserInfoActivity.class, next(main));
        TextView sex = edit.findViewById(R.id.modify_image_et_sex);
        // The seeded profile shows female; picking the first item of the sex dialog switches it to
        // male.
        assertEquals(edit.getString(R.string.female), sex.getText().toString());
        ((TextView) edit.findViewById(R.id.modify_image_et_name)).setText("alicia");
        ((TextView) edit.findViewById(R.id.modify_image_et_slogan)).setText("reads less now");
        sex.performClick();
        pick(ShadowDialog.getLatestDialog(), 0);
        assertEquals(edit.getString(R.string.male), sex.getText().toString());
        // District: the wheels read from the district data; the third city of the first province.
        edit.findViewById(R.id.modify_image_et_area).performClick();
        // The district dialog appears only after the district data has loaded, so the test waits
        // for it to show rather than idling once.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog district = ShadowDialog.getLatestDialog();
        UserScreens.views(district.getWindow().getDecorView(), LoopView.class).get(1).selectIndex(2);
        clickPositive(district);
        assertEquals("北京 朝阳区", ((TextView) edit.findViewById(R.id.modify_image_et_area)).getText().toString());
        // The screen finishes only after the save completes, so the server row can be read
        // straight after the wait; sex 1 is the male picked above.
        edit.findViewById(R.id.modify_image_btn_ok).performClick();
        TestServer.await(edit::isFinishing);

        JsonObject saved = server.state.find("users", "jid", "10001");
        assertEquals("alicia", saved.get("nick").getAsString());
        assertEquals("reads less now", saved.get("sign").getAsString());
        assertEquals(1, saved.get("sex").getAsInt());
        assertEquals("朝阳区", saved.get("cityName").getAsString());
        // Called by hand so the tab refreshes from the saved user, as no lifecycle step runs on it
        // when the edit screen finishes here.
        mine.onResume();
        assertEquals("alicia", tab.nameText.getText().toString());
        assertEquals("reads less now", tab.labelOne.getText().toString());
        assertEquals("北京 朝阳区", tab.labelTwo.getText().toString());
    }

    @Test
    public void anAvatarPickedAndCroppedIsUploadedAndShownOnTheMineTab() throws Exception {
        // Granted up front so the picker and crop steps never stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        TestServer.login("alice", "alice123");
        MainActivity main = UserScreens.main();
        MineFragment mine = UserScreens.openMineTab(main);
        Screens.tap(FragmentMineBinding.bind(mine.getView()).itemFirst);
        EditUserInfoActivity edit = UserScreens.open(EditUserInfoActivity.class, next(main));
        edit.findViewById(R.id.modify_image_mrl_logo).performClick();
        // The picker over the system's, then the crop screen (drawn, so its frame exists), each answering as its user would.
        ShadowActivity.IntentForResult open = shadowOf(edit).getNextStartedActivityForResult();
        // The picker's own launch of the system chooser is answered with a file URI of a 40 by 40
        // PNG written with ImageIO.
        Activity picker = org.robolectric.Robolectric.buildActivity(app.permission.ImagePickActivity.class, open.intent).setup().get();
        java.io.File face = java.io.File.createTempFile("face", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", face);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(face)));
        TestServer.await(picker::isFinishing);
        // The picker's result code and intent are passed back to the edit screen, which then
        // starts the crop screen.
        shadowOf(edit).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        Activity cropper = org.robolectric.Robolectric.buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity.class, crop.intent).setup().get();
        ShadowLooper.idleMainLooper();
        View frame = UserScreens.view(cropper.getWindow().getDecorView(), com.theartofdev.edmodo.cropper.CropImageView.class);
        frame.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // Pressing the second Button found in the crop screen's tree sets its result, which is
        // then handed back to the edit screen.
        UserScreens.views(cropper.getWindow().getDecorView(), android.widget.Button.class).get(1).performClick();
        shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        JsonObject alice = server.state.find("users", "jid", "10001");
        // The server stores img_url with a {base} prefix; stripping it gives the upload key, whose
        // stored bytes must be non-empty.
        TestServer.await(() -> alice.get("img_url").getAsString().contains("uploads/avatar-10001"));
        String path = alice.get("img_url").getAsString().replace("{base}", "");
        assertTrue(server.state.uploads.get(path).length > 0);
        // The app's stored user must hold the same path under the full base URL; after onResume,
        // the log must show a GET of that path without imageMogr2 in it.
        TestServer.await(() -> (server.baseUrl() + path).equals(app.chat.db.UserSettings.Companion.getInstance().getUserOrDefault().getImg_url()));
        mine.onResume();
        TestServer.await(() -> server.log.stream().anyMatch(l -> l.startsWith("GET " + path) && !l.contains("imageMogr2")));
    }

    @Test
    public void anIncompleteProfileWithoutSexShowsTheSexHintAndSendsNothing() {
        // A half-registered user: empty nick, complateReg 0 and no sex field, logged in by the
        // phone number without its country prefix.
        server.state.add("users", State.obj("jid", "10009", "nick", "", "password", "dave1234",
                "phone", "+8613800000009", "complateReg", 0, "createTime", 1L));
        TestServer.login("13800000009", "dave1234");
        MainActivity main = UserScreens.main();
        Screens.tap(FragmentMineBinding.bind(UserScreens.openMineTab(main).getView()).itemFirst);
        EditUserInfoActivity edit = UserScreens.open(EditUserInfoActivity.class, next(main));
        assertEquals(edit.getString(R.string.select_sex),
                ((TextView) edit.findViewById(R.id.modify_image_et_sex)).getText().toString());
        ((TextView) edit.findViewById(R.id.modify_image_et_name)).setText("dave");
        // Saving with no sex chosen shows account_err_sex and sends no users/update.json request.
        edit.findViewById(R.id.modify_image_btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(edit.getString(R.string.account_err_sex), toast());
        assertFalse(server.log.stream().anyMatch(l -> l.contains("users/update.json")));
    }

    private PersonCenterActivity openProfile(Activity from, String jid) {
        // Only the jid is set on the user; the page fetches the rest, and the wait ends once the
        // text view read by the tests is no longer empty.
        User user = new User();
        user.setJid(jid);
        PersonCenterActivity.launch(from, user, "test");
        PersonCenterActivity page = UserScreens.open(PersonCenterActivity.class, next(from));
        TestServer.await(() -> !((TextView) page.findViewById(2131362776)).getText().toString().isEmpty());
        return page;
    }

    private static String followState(PersonCenterActivity page) {
        return ((TextView) page.findViewById(2131362745)).getText().toString();
    }

    @Test
    @Config(shadows = WalletJobTest.ShadowManagedDialogs.class)
    public void followingAndUnfollowingAnotherUserChangeTheButtonAndTheServer() {
        TestServer.login("alice", "alice123");
        PersonCenterActivity page = openProfile(UserScreens.main(), "10002");
        assertEquals("bob", ((TextView) page.findViewById(2131362776)).getText().toString());
        // the tab lists fill the room under the header, under their labels
        int[] tabs = new int[2];
        page.findViewById(R.id.tabContent).getLocationInWindow(tabs);
        int height = page.getWindow().getDecorView().getHeight();
        // The tab content's top must lie in the upper two-thirds of the window and its bottom must
        // reach the window's bottom; with a 1920 px window the top must be above 1280.
        assertTrue(height - tabs[1] > height / 3 && tabs[1] + page.findViewById(R.id.tabContent).getHeight() >= height);
        assertEquals("发布", ((TextView) ((ViewGroup) page.findViewById(R.id.tab_container)).getChildAt(2)).getText().toString());
        assertEquals(page.getString(R.string.person_state_follow), followState(page));

        // The first tap follows without asking; a follows row from 10001 to 10002 must exist, and
        // get(0) throws if there is none.
        page.findViewById(2131361938).performClick();
        TestServer.await(() -> page.getString(R.string.person_state_followed).equals(followState(page)));
        assertNotNull(server.state.rows("follows", f -> "10001".equals(f.get("from").getAsString())
                && "10002".equals(f.get("to").getAsString())).get(0));

        // A second tap asks first, then stops following.
        page.findViewById(2131361938).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CheckConfirmDialog);
        clickPositive(ShadowDialog.getLatestDialog());
        TestServer.await(() -> page.getString(R.string.person_state_follow).equals(followState(page)));
        // Every follows row from alice is gone, not only the one to bob.
        assertTrue(server.state.rows("follows", f -> "10001".equals(f.get("from").getAsString())).isEmpty());
    }

    @Test
    public void aLinkInAProfileTabOpensOnATap() {
        TestServer.login("alice", "alice123");
        PersonCenterActivity page = openProfile(UserScreens.main(), "10002");
        ((TabContent) page.findViewById(R.id.tabContent)).setCurrentTab(1); // bob's own links
        // The second entry of the fragment list is read as the links tab; the wait lasts until its
        // first row is laid out with a LinkViewHolder tag.
        RecyclerView.LayoutManager rows = ((ActionFragment) page.getSupportFragmentManager().getFragments().get(1)).getLayoutManager();
        TestServer.await(() -> rows.getChildCount() > 0 && rows.getChildAt(0).getTag() instanceof LinkViewHolder);
        ((LinkViewHolder) rows.getChildAt(0).getTag()).innerContainer.performClick();
        // Only that the tap started an activity is checked, not which one.
        assertNotNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void theProfileTabLabelsCanBeSeen() {
        TestServer.login("alice", "alice123");
        PersonCenterActivity page = openProfile(UserScreens.main(), "10002");
        TextView tab = (TextView) ((ViewGroup) page.findViewById(R.id.tab_container)).getChildAt(2);
        // no tab colour or size is set in the layout: the label keeps its style's
        assertTrue(tab.getTextSize() > 0 && android.graphics.Color.alpha(tab.getCurrentTextColor()) > 0);
    }

    private static Dialog moreMenu(PersonCenterActivity page) {
        // Opens the profile's more menu and returns the latest dialog, which is the menu itself.
        page.findViewById(R.id.more_button).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    @Config(shadows = WalletJobTest.ShadowManagedDialogs.class)
    public void blockingFromTheMenuAndUnblockingFromTheFollowButton() {
        // The seeded follow lets the test check that blocking removes it.
        server.state.add("follows", State.obj("from", "10001", "to", "10002", "time", 1L));
        TestServer.login("alice", "alice123");
        PersonCenterActivity page = openProfile(UserScreens.main(), "10002");
        Dialog menu = moreMenu(page);
        assertEquals("拉黑", ((ListView) menu.findViewById(R.id.list_view)).getAdapter().getItem(0));
        // The menu's first item blocks: the state text changes, a blacklist row for 10002 appears
        // and the follows table ends up empty.
        pick(menu, 0);
        TestServer.await(() -> page.getString(R.string.person_state_blocked).equals(followState(page)));
        assertNotNull(server.state.find("blacklist", "jid", "10002"));
        assertTrue(server.state.rows("follows", f -> true).isEmpty());

        // Tapping the follow button while blocked asks first; confirming removes the blacklist row
        // and shows unblock_success.
        page.findViewById(2131361938).performClick();
        ShadowLooper.idleMainLooper();
        clickPositive(ShadowDialog.getLatestDialog());
        TestServer.await(() -> page.getString(R.string.person_state_follow).equals(followState(page)));
        assertEquals(page.getString(R.string.unblock_success), toast());
        assertNull(server.state.find("blacklist", "jid", "10002"));
    }

    @Test
    @Config(shadows = WalletJobTest.ShadowManagedDialogs.class)
    public void reportingAUserSendsTheChosenReason() {
        TestServer.login("alice", "alice123");
        PersonCenterActivity page = openProfile(UserScreens.main(), "10003");
        // Menu item 1 opens the reasons list and item 2 is chosen; the report stores that same
        // string from report_user_reasons with type 3, and the page then shows blocked.
        pick(moreMenu(page), 1);
        pick(ShadowDialog.getLatestDialog(), 2);
        TestServer.await(() -> page.getString(R.string.person_state_blocked).equals(followState(page)));
        JsonObject report = server.state.find("reports", "jid", "10003");
        assertEquals(page.getResources().getStringArray(R.array.report_user_reasons)[2], report.get("reason").getAsString());
        assertEquals(3, report.get("type").getAsInt());
    }

    @Test
    public void theBlackListFromTheMineTabUnblocksByTheAvatar() {
        // Two blacklist rows owned by alice, for bob and carol, give the list two rows to tell
        // apart.
        server.state.add("blacklist", State.obj("owner", "10001", "jid", "10002", "time", 1L));
        server.state.add("blacklist", State.obj("owner", "10001", "jid", "10003", "time", 2L));
        TestServer.login("alice", "alice123");
        MainActivity main = UserScreens.main();
        Screens.tap(FragmentMineBinding.bind(UserScreens.openMineTab(main).getView()).itemEleventh);
        ContactBlankActivity page = UserScreens.open(ContactBlankActivity.class, next(main));
        TestServer.await(() -> shows(page, "bob", "carol"));
        RecyclerView list = page.findViewById(R.id.contact_list);
        // Only the row whose text reads exactly "bob" gets its avatar tapped, so carol must stay
        // listed and blacklisted.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nick = list.getChildAt(i).findViewById(2131362776);
            if (nick != null && "bob".contentEquals(nick.getText())) {
                list.getChildAt(i).findViewById(R.id.avatar_view).performClick();
            }
        }
        TestServer.await(() -> !shows(page, "bob"));
        assertTrue(shows(page, "carol"));
        assertNull(server.state.find("blacklist", "jid", "10002"));
        assertNotNull(server.state.find("blacklist", "jid", "10003"));
    }

    @Test
    public void loggedOutTheFollowButtonOpensTheLoginDialog() {
        // With no login, the follow tap opens LoginDialog and no users/follow.json request is
        // made.
        PersonCenterActivity page = openProfile(UserScreens.main(), "10002");
        page.findViewById(2131361938).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(UserScreens.fragment(page, LoginDialog.class));
        assertFalse(server.log.stream().anyMatch(l -> l.contains("users/follow.json")));
    }

    @Test
    public void followersListShowsTwentyFivePerPage() {
        // 27 followers are seeded for bob, with times 1000 to 1026, so fan26 is the newest.
        for (int i = 0; i < 27; i++) {
            String jid = String.valueOf(20000 + i);
            server.state.add("users", State.obj("jid", jid, "nick", "fan" + i, "password", "x", "complateReg", 1));
            server.state.add("follows", State.obj("from", jid, "to", "10002", "time", 1000L + i));
        }
        PersonCenterActivity page = openProfile(UserScreens.main(), "10002");
        assertTrue(((TextView) page.findViewById(2131362739)).getText().toString().contains("27"));
        page.findViewById(2131362739).performClick();
        FansActivity fans = UserScreens.open(FansActivity.class, next(page));
        RecyclerView list = fans.findViewById(R.id.list_view);
        // After at least 25 rows arrive, the tall layout binds them all; newest first, page one
        // holds fan26 down to fan2, so fan1 must be absent, and exact matching keeps fan10 to
        // fan19 from counting.
        TestServer.await(() -> list.getAdapter().getItemCount() >= 25);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        assertTrue(UserScreens.views(list, TextView.class).stream().anyMatch(t -> "fan26".contentEquals(t.getText())));
        assertFalse(UserScreens.views(list, TextView.class).stream().anyMatch(t -> "fan1".contentEquals(t.getText())));
        // The followers request must ask for a page of 25.
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("GET users/fans.json") && l.contains("count=25")));
    }

    /** The Mine tab's row opens the list its label names: following lists bob, followers nobody. */
    private void rowOpensTheListItsLabelNames(MainActivity main, View row, TextView label) {
        Screens.tap(row);
        FansActivity list = UserScreens.open(FansActivity.class, next(main));
        // Which list the row should open is decided from the label's text prefix; the title must
        // then name that list, the matching request must be logged, and bob shows only in the
        // following list.
        boolean following = label.getText().toString().startsWith(list.getString(R.string.following_list_text));
        String title = list.getString(following ? R.string.following_list_text : R.string.follower_list_text);
        assertTrue(label.getText() + " opened " + Screens.texts(list.findViewById(R.id.title)),
                Screens.texts(list.findViewById(R.id.title)).contains(title));
        String request = following ? "GET users/following.json" : "GET users/fans.json";
        Screens.await(() -> server.log.stream().anyMatch(l -> l.startsWith(request)));
        Screens.await(() -> following == shows(list, "bob"));
    }

    @Test
    public void theMineTabsFollowingAndFollowersRowsOpenTheirLists() {
        // alice follows bob, which gives the following list one row to show.
        server.state.add("follows", State.obj("from", "10001", "to", "10002", "time", 1L));
        TestServer.login("alice", "alice123");
        MainActivity main = UserScreens.main();
        FragmentMineBinding tab = FragmentMineBinding.bind(UserScreens.openMineTab(main).getView());
        rowOpensTheListItsLabelNames(main, tab.itemThird, tab.labelThree);
        rowOpensTheListItsLabelNames(main, tab.itemFourth, tab.labelFour);
    }

    @Test
    public void logoutFromTheSettingsClearsTheSession() {
        TestServer.login("bob", "bob12345");
        MainActivity main = UserScreens.main();
        FragmentMineBinding tab = FragmentMineBinding.bind(UserScreens.openMineTab(main).getView());
        Screens.tap(tab.itemTwelfth);
        SettingActivity settings = UserScreens.open(SettingActivity.class, next(main));
        SettingBinding view = SettingBinding.bind(page(settings));
        // The settings button asks first; confirming logs out, finishes settings and resets the
        // Mine tab's name to the reg_login text.
        view.button.performClick();
        clickPositive(ShadowDialog.getLatestDialog());
        assertFalse(UserApi.isLoggedIn());
        assertTrue(settings.isFinishing());
        assertEquals(main.getString(R.string.reg_login), tab.nameText.getText().toString());
    }

    @Test
    public void deletingTheAccountNeedsTheBoxAndRemovesTheUser() {
        TestServer.login("carol", "carol123");
        MainActivity main = UserScreens.main();
        Screens.tap(FragmentMineBinding.bind(UserScreens.openMineTab(main).getView()).itemTwelfth);
        SettingActivity settings = UserScreens.open(SettingActivity.class, next(main));
        SettingBinding.bind(page(settings)).textItem3.performClick();
        DestoryAccountActivity first = UserScreens.open(DestoryAccountActivity.class, next(settings));
        ActivityCancleAccountBinding b = ActivityCancleAccountBinding.bind(page(first));
        // The next button stays disabled until the box is checked.
        assertFalse(b.secondButton.isEnabled());
        b.checkBox.setChecked(true);
        assertTrue(b.secondButton.isEnabled());
        b.secondButton.performClick();
        DestoryAccountConfirmActivity confirm = UserScreens.open(DestoryAccountConfirmActivity.class, next(first));
        ActivityCancleAccountConfirmBinding c = ActivityCancleAccountConfirmBinding.bind(page(confirm));
        c.editText.setText("no time to read");
        // The confirm screen finishes after the delete request; carol's row must be gone, the
        // session cleared and the first delete screen finishing too.
        c.confirmButton.performClick();
        TestServer.await(confirm::isFinishing);
        assertNull(server.state.find("users", "jid", "10003"));
        assertFalse(UserApi.isLoggedIn());
        assertTrue(first.isFinishing());
    }

    /** True once the screen's lists show every text (rows laid out in a tall frame). */
    private static boolean shows(Activity a, String... texts) {
        StringBuilder seen = new StringBuilder();
        for (RecyclerView list : UserScreens.views(a.getWindow().getDecorView(), RecyclerView.class)) {
            // measure(0, 0) followed by a 1080 by 100000 layout binds every row of each list;
            // texts are joined and matched as substrings, so a text also matches inside a longer
            // one, and no texts at all returns true.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 100000);
            UserScreens.views(list, TextView.class).forEach(t -> seen.append(t.getText()).append('\n'));
        }
        return java.util.Arrays.stream(texts).allMatch(t -> seen.indexOf(t) >= 0);
    }

    @Test
    public void myCommentsListFromTheMineTab() {
        // A comment by alice on link 103 is added to the seed data; the other text expected below
        // comes from the seed.
        server.state.add("comments", State.obj("id", 5004, "link_id", 103, "parent_id", 0, "content", "Tides explained well.",
                "user_jid", "10001", "created_time", State.nowMicros(), "ups", 0, "downs", 0));
        TestServer.login("alice", "alice123");
        MainActivity main = UserScreens.main();
        FragmentMineBinding tab = FragmentMineBinding.bind(UserScreens.openMineTab(main).getView());
        Screens.tap(tab.itemSixth);
        MinePageActivity mine = UserScreens.open(MinePageActivity.class, next(main));
        TestServer.await(() -> shows(mine, "Builds got twice as fast for me.", "Tides explained well."));
    }

    @Test
    public void myFavouritesListTheSavedLinks() {
        // Two saved links for alice, 102 and 106, are the two titles the list must show.
        server.state.add("saves", State.obj("jid", "10001", "link_id", 102, "time", 1000L));
        server.state.add("saves", State.obj("jid", "10001", "link_id", 106, "time", 2000L));
        TestServer.login("alice", "alice123");
        MainActivity main = UserScreens.main();
        Screens.tap(FragmentMineBinding.bind(UserScreens.openMineTab(main).getView()).itemFifth);
        FavouriteActivity page = UserScreens.open(FavouriteActivity.class, next(main));
        Screens.await(() -> shows(page, "City opens three new libraries", "Ten photos of autumn mountains"));
    }

    @Test
    public void aReplyToAFavouriteCommentIsSentAfterTheScreenIsRecreated() {
        // Saves seeded comment 5003 as a favourite of alice, so the favourites screen lists it on
        // its second page.
        server.state.add("commentSaves", State.obj("id", 1, "jid", "10001", "comment_id", 5003));
        TestServer.login("alice", "alice123");
        MainActivity main = UserScreens.main();
        Screens.tap(FragmentMineBinding.bind(UserScreens.openMineTab(main).getView()).itemFifth);
        ActivityController<FavouriteActivity> page = Robolectric.buildActivity(FavouriteActivity.class, next(main)).setup();
        ((ViewPager) UserScreens.onTop(page.get()).findViewById(R.id.viewpager)).setCurrentItem(1);
        Screens.await(() -> shows(page.get(), "Finally near my home."));
        Screens.tap(page.get().findViewById(R.id.comment_reply_btn));
        Intent started = next(page.get());
        page.recreate(); // as on a rotation, while the input screen is open
        InputActivity input = Robolectric.buildActivity(InputActivity.class, started).setup().get();
        ((TextView) input.findViewById(R.id.input_content)).setText("Mine too.");
        input.findViewById(R.id.send).performClick();
        // The result goes to the activity recreate() built; parent_id 5003 shows the reply target
        // survived the recreation.
        shadowOf(page.get()).receiveResult(started, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        TestServer.await(() -> server.state.find("comments", "content", "Mine too.") != null);
        assertEquals(5003, server.state.find("comments", "content", "Mine too.").get("parent_id").getAsInt());
    }

    @Test
    public void theOlderMineScreenShowsTheUserAndOpensMyFavourites() {
        server.state.add("saves", State.obj("jid", "10001", "link_id", 102, "time", 1000L));
        server.state.add("saves", State.obj("jid", "10001", "link_id", 106, "time", 2000L));
        TestServer.login("alice", "alice123");
        // MineActivity is built directly from its own intent, not reached from the Mine tab.
        MineActivity mine = UserScreens.open(MineActivity.class, new Intent(RuntimeEnvironment.getApplication(), MineActivity.class));
        assertEquals("alice", ((TextView) mine.findViewById(R.id.tv_nick)).getText().toString());
        mine.findViewById(R.id.tv_favorites_count).performClick();
        MyActionActivity page = UserScreens.open(MyActionActivity.class, next(mine));
        assertEquals(page.getString(R.string.person_center_title_favorites), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        Screens.await(() -> shows(page, "City opens three new libraries", "Ten photos of autumn mountains"));
    }

    @Test
    public void historyListsTheLinksIRead() {
        // Two read links are seeded; a title alice never read must not appear in the history.
        server.state.add("link_reads", State.obj("jid", "10001", "link_id", 105, "time", 1000L));
        server.state.add("link_reads", State.obj("jid", "10001", "link_id", 107, "time", 2000L));
        TestServer.login("alice", "alice123");
        MainActivity main = UserScreens.main();
        Screens.tap(FragmentMineBinding.bind(UserScreens.openMineTab(main).getView()).itemNinth);
        HistoryActivity page = UserScreens.open(HistoryActivity.class, next(main));
        Screens.await(() -> shows(page, "A week of rain ends in the north", "Street food of the old town, reviewed"));
        assertFalse(shows(page, "A new compiler release speeds up builds"));
    }

    @Test
    public void myFavouritesShowTheLoginPanelOnceLoggedOut() {
        TestServer.login("alice", "alice123");
        MainActivity main = UserScreens.main();
        Screens.tap(FragmentMineBinding.bind(UserScreens.openMineTab(main).getView()).itemFifth);
        FavouriteActivity page = UserScreens.open(FavouriteActivity.class, next(main));
        View panel = page.findViewById(R.id.unlogin_layout);
        // Waits until the logged-in list is shown and the saved-links request has been made, then
        // counts those requests.
        Screens.await(() -> !panel.isShown() && server.log.stream().anyMatch(l -> l.contains("users/links/saved.json")));
        long asked = server.log.stream().filter(l -> l.contains("users/links/saved.json")).count();
        UserApi.logout(main);
        ViewPager pager = page.findViewById(R.id.viewpager);
        // Switching pages away and back makes the list notice the logout and show the login panel.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        Screens.await(panel::isShown);
        panel.findViewById(R.id.loginButton).performClick();
        ShadowLooper.idleMainLooper();
        // The panel's button opens LoginDialog, and the request count must be unchanged since the
        // logout.
        assertNotNull(UserScreens.fragment(page, LoginDialog.class));
        assertEquals(asked, server.log.stream().filter(l -> l.contains("users/links/saved.json")).count());
    }
}
