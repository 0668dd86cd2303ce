/*
 * Robolectric tests that walk the settings flows reached from the Mine tab and check each against
 * the in-process stub server. setUp resets that server and the install state before every test.
 * Most tests then call settings(), tap a row on the page, follow the intent that tap started, and
 * assert on views, toasts, dialogs, the server's request log or its state tables. Navigation has
 * to read each started intent with next() straight after the tap that started it, because reading
 * it removes it from the queue.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.AboutActivity;
import com.belvinia.evnenia.activity.AboutEvneniaActivity;
import com.belvinia.evnenia.activity.CacheClearActivity;
import com.belvinia.evnenia.activity.ChangeSizeActivity;
import com.belvinia.evnenia.activity.FeedbackAvtivity;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.activity.NetWorkTestAvtivity;
import com.belvinia.evnenia.activity.PushSettingActivity;
import com.belvinia.evnenia.activity.SafeInChoutitActivity;
import com.belvinia.evnenia.activity.SettingActivity;
import com.belvinia.evnenia.activity.ShareInviteActivity;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.databinding.FragmentMineBinding;
import com.belvinia.evnenia.databinding.SettingBinding;
import com.belvinia.evnenia.view.MyCircularView;

import app.config.StoragePaths;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppServer;
import stubserver.State;

/** J33 settings, J35 network test, J36 about and update, J37 share and invite: each from the Mine tab's settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Replaced before each test by TestServer.reset(); its log holds one string per request and
     * its state holds the tables that tests seed and inspect.
     */
    private AppServer server;

    /**
     * Runs before each test so that logins, saved toggles and cached files from one test do not
     * leak into the next.
     */
    @Before
    public void setUp() {
        server = TestServer.reset();
        UserScreens.freshInstall();
    }

    /**
     * Robolectric keeps started intents in a queue and this pops the oldest one, so a second call
     * after a single tap returns null.
     */
    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The settings screen as the Mine tab's settings row opens it. */
    private static SettingActivity settings() {
        // Opens the main screen, switches to the Mine tab, taps its itemTwelfth row, then opens
        // the SettingActivity from the intent that tap started.
        MainActivity main = UserScreens.main();
        Screens.tap(FragmentMineBinding.bind(UserScreens.openMineTab(main).getView()).itemTwelfth);
        return UserScreens.open(SettingActivity.class, next(main));
    }

    private static SettingBinding bind(SettingActivity a) {
        // The settings binding expects the first child of the content view's first child, so this
        // relies on the layout nesting exactly two ViewGroups deep under android.R.id.content.
        return SettingBinding.bind(((android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0));
    }

    /**
     * Substring match on any logged request line, so "push/" matches both the setting read and any
     * push update.
     */
    private static boolean logged(AppServer server, String part) {
        return server.log.stream().anyMatch(l -> l.contains(part));
    }

    @Test
    public void settingsTogglesStayAcrossRestartsAndPushSettingsReachTheServer() {
        // Logs in first so that the push page shows the account's options and loads them from the
        // server.
        TestServer.login("alice", "alice123");
        SettingActivity page = settings();
        SettingBinding b = bind(page);
        // The starting states are read rather than assumed, so the check holds whatever the
        // defaults are.
        boolean night = b.checkBox2.isChecked();
        boolean media = b.checkBox4.isChecked();
        b.checkBox2.performClick();
        b.checkBox4.performClick();
        // Finishing and opening a new settings page proves the toggles were stored and not merely
        // kept in the old views.
        page.finish();
        SettingBinding again = bind(settings());
        assertEquals(!night, again.checkBox2.isChecked());
        assertEquals(!media, again.checkBox4.isChecked());

        b.textItem9.performClick();
        PushSettingActivity push = UserScreens.open(PushSettingActivity.class, next(page));
        // The vibrate box reflects the server's answer, so the test waits for the
        // push/setting.json request before reading it.
        TestServer.await(() -> logged(server, "push/setting.json"));
        CheckBox vibrate = push.findViewById(R.id.item_open_vibrate);
        assertTrue(vibrate.isChecked());
        vibrate.performClick();
        // Unchecking vibrate must update the pushSettings row for jid 10001 on the server.
        TestServer.await(() -> server.state.find("pushSettings", "jid", "10001").get("vibrate").getAsBoolean() == false);
        // Only the tapped option changes, and the sound flag in the same row stays true.
        assertTrue(server.state.find("pushSettings", "jid", "10001").get("sound").getAsBoolean());
    }

    @Test
    public void loggedOutThePushPageHidesTheAccountsOptionsAndAsksTheServerNothing() {
        // No login here, so the push page opens for a logged-out user.
        SettingActivity page = settings();
        bind(page).textItem9.performClick();
        PushSettingActivity push = UserScreens.open(PushSettingActivity.class, next(page));
        // Lets any posted UI work run before the visibility checks.
        ShadowLooper.idleMainLooper();
        assertEquals(android.view.View.GONE, push.findViewById(R.id.push_group).getVisibility());
        assertFalse(push.findViewById(R.id.item_open_vibrate).isShown());
        ((CheckBox) push.findViewById(R.id.item_open_sound)).performClick();
        ShadowLooper.idleMainLooper();
        // Even after the sound box is tapped, no request under push/ reaches the server.
        assertFalse(logged(server, "push/"));
    }

    @Test
    public void cancellingTheClearDialogKeepsTheCacheAndConfirmingClearsIt() throws Exception {
        SettingActivity page = settings();
        // A file placed under the cache root gives the clear action something it must delete.
        File cached = new File(StoragePaths.getCacheRootPath(), "img/a.jpg");
        cached.getParentFile().mkdirs();
        // createNewFile returns false if the file is already there, and the exists check accepts
        // that case.
        assertTrue(cached.createNewFile() || cached.exists());
        bind(page).layout2.performClick();
        CacheClearActivity clear = PostsUi.onTop(UserScreens.open(CacheClearActivity.class, next(page)));

        clear.findViewById(R.id.btn_clear).performClick();
        // The latest dialog is the confirmation that the clear button just opened.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.cancel_button).performClick();
        // Runs the dismissal so that isShowing reflects the cancel.
        ShadowLooper.idleMainLooper();
        assertFalse(ask.isShowing());
        assertTrue(cached.exists());

        clear.findViewById(R.id.btn_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Clearing runs off the main thread, so the test waits until both the file is gone and the
        // done toast is shown.
        Screens.await(() -> !cached.exists() && clear.getString(R.string.cache_clear_done).equals(PostsUi.toast()));
    }

    @Test
    public void theTextSizeSliderResizesThePreviewKeepsTheSizeAndReportsIt() {
        SettingActivity page = settings();
        bind(page).textItem5.performClick();
        ChangeSizeActivity size = UserScreens.open(ChangeSizeActivity.class, next(page));
        SeekBar bar = size.findViewById(R.id.size_seekbar);
        // A touch start is reported first, as a user's drag would, before the progress is set in
        // code.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(30);
        // Progress 30 must store a text size of 18.
        assertEquals(18f, UserApi.getTextSize(size), 0.01f);
        TextView title = size.findViewById(R.id.link_title);
        // 18 sp converted through the display metrics gives the expected preview size in pixels,
        // with half a pixel of tolerance.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, size.getResources().getDisplayMetrics()), title.getTextSize(), 0.5f);
        size.finish();
        // Closing the page reports the size once: exactly one stats row of kind textSize whose
        // size starts with "18", which also accepts forms such as "18.0".
        TestServer.await(() -> server.state.rows("stats", s -> "textSize".equals(s.get("kind").getAsString())
                && s.get("size").getAsString().startsWith("18")).size() == 1);
        // A fresh intent opens a new page, whose slider must come back at the saved 30.
        ChangeSizeActivity reopened = UserScreens.open(ChangeSizeActivity.class, new Intent(page, ChangeSizeActivity.class));
        assertEquals(30, ((SeekBar) reopened.findViewById(R.id.size_seekbar)).getProgress());
    }

    @Test
    public void theNetworkTestChecksTheSettingsServerAndSendsTheLogAsFeedback() {
        SettingActivity page = settings();
        bind(page).layout3.performClick();
        NetWorkTestAvtivity test = UserScreens.open(NetWorkTestAvtivity.class, next(page));
        test.findViewById(R.id.circle_view).performClick();
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS); // the start animation, before the checks end
        TextView log = test.findViewById(R.id.tvLog);
        // Waits for the end marker line that the diagnosis appends when all checks are done.
        Screens.await(() -> log.getText().toString().contains("网络诊断结束"));
        // The stub server runs on the loopback address, so the reported IP is 127.0.0.1.
        assertTrue(log.getText().toString().contains("您的IP：127.0.0.1"));
        assertEquals(test.getString(R.string.ada_status_finished), ((TextView) test.findViewById(R.id.tv_status)).getText().toString());
        // Exactly four probe requests must reach the server, no more and no fewer.
        assertEquals(4, server.log.stream().filter(l -> l.startsWith("GET probe/")).count());
        assertFalse(log.getText().toString().contains("StatusCode:-"));

        test.findViewById(R.id.btnFeedBack).performClick();
        // The feedback POST must carry the diagnosis log, which is recognised by its end marker
        // text.
        Screens.await(() -> server.log.stream().anyMatch(l -> l.startsWith("POST feedback/v3.json") && l.contains("网络诊断结束")));
    }

    @Test
    public void leavingTheNetworkTestWhileTheCircleTurnsStopsIt() {
        SettingActivity page = settings();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check ends at once, which leaves only the circle's animation
        // running.
        shadowOf(cm).setActiveNetworkInfo(null); // the check stops at once, the circle keeps turning
        bind(page).layout3.performClick();
        ActivityController<NetWorkTestAvtivity> test = Robolectric.buildActivity(NetWorkTestAvtivity.class, next(page)).setup();
        MyCircularView circle = test.get().findViewById(R.id.circle_view);
        ShadowChoreographer.setPaused(true); // a frame comes as the clock moves, not the whole animation at once
        circle.performClick();
        for (int ms = 0; ms < 600; ms += 16) { // frame by frame: the start animation ends, the circle turns
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // rotateAnimator is private, so the test reads it through the reflection helper.
        ValueAnimator turning = (ValueAnimator) ChatJobTest.field(circle, "rotateAnimator");
        assertTrue(turning.isRunning());
        // The controller drives the activity through pause, stop and destroy, as leaving the
        // screen would.
        test.pause().stop().destroy(); // the user leaves the screen
        assertFalse(turning.isRunning());
    }

    @Test
    public void aResultWithinTheStartAnimationStaysShown() throws Exception {
        SettingActivity page = settings();
        bind(page).layout3.performClick();
        NetWorkTestAvtivity test = UserScreens.open(NetWorkTestAvtivity.class, next(page));
        MyCircularView circle = test.findViewById(R.id.circle_view);
        ShadowChoreographer.setPaused(true); // a frame comes as the clock moves
        circle.performClick();
        TextView status = test.findViewById(R.id.tv_status);
        // The checks answer on other threads, so this loop sleeps 20 ms of real time per step and
        // advances the looper clock by 1 ms. It stops when the status shows finished, or after 10
        // seconds of wall time.
        for (long end = System.currentTimeMillis() + 10_000; !test.getString(R.string.ada_status_finished)
                .equals(status.getText().toString()) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS); // the checks answer in about 100 ms of the clock
        }
        // The rest of the 600 ms start animation passes after the result has arrived.
        for (int ms = 0; ms < 600; ms += 16) { // then the start animation's time passes
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // The circle must still hold status 3 when the start animation ends, not a value the
        // animation's end put back.
        assertEquals(3, circle.getStatus());
    }

    @Test
    public void feedbackTappedBeforeTheTestIsStillSent() {
        SettingActivity page = settings();
        bind(page).layout3.performClick();
        NetWorkTestAvtivity test = UserScreens.open(NetWorkTestAvtivity.class, next(page));
        // Feedback is tapped before the circle, so no diagnosis has run yet.
        test.findViewById(R.id.btnFeedBack).performClick();
        // A feedback POST is still sent even though no diagnosis has run.
        Screens.await(() -> server.log.stream().anyMatch(l -> l.startsWith("POST feedback/v3.json")));
    }

    @Test
    public void withNoNetworkTheTestStopsWithItsMessage() {
        SettingActivity page = settings();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        bind(page).layout3.performClick();
        NetWorkTestAvtivity test = UserScreens.open(NetWorkTestAvtivity.class, next(page));
        test.findViewById(R.id.circle_view).performClick();
        ShadowLooper.idleMainLooper();
        String log = ((TextView) test.findViewById(R.id.tvLog)).getText().toString();
        // The log must hold the no-network interruption message, and it is passed as the failure
        // text so a failing run shows what was logged.
        assertTrue(log, log.contains("无法连接网络,诊断中断"));
        // The run stops before any probe request is made.
        assertFalse(logged(server, "probe/"));
    }

    @Test
    public void aboutShowsTheServersTextAndAFailureShowsTheQueryError() {
        SettingActivity page = settings();
        bind(page).textItem1.performClick();
        AboutEvneniaActivity about = UserScreens.open(AboutEvneniaActivity.class, next(page));
        about.findViewById(R.id.first_layout).performClick();
        // The intent is kept so the same page can be opened a second time after the server data
        // changes.
        Intent toAbout = next(about);
        AboutActivity text = UserScreens.open(AboutActivity.class, toAbout);
        // The expected text is the content of the first reportInfo row.
        String content = server.state.table("reportInfo").get(0).getAsJsonObject().get("content").getAsString();
        TestServer.await(() -> content.equals(((TextView) text.findViewById(R.id.about_content)).getText().toString()));

        // Removing that row makes the next query fail, so the page must show the query error
        // string.
        server.state.table("reportInfo").remove(0);
        AboutActivity failed = UserScreens.open(AboutActivity.class, toAbout);
        TestServer.await(() -> failed.getString(R.string.error_query_version)
                .equals(((TextView) failed.findViewById(R.id.about_content)).getText().toString()));
    }

    @Test
    public void theVersionCheckOffersTheNewerVersionAndNoneWhenTheServerHasNoNewer() {
        SettingActivity page = PostsUi.onTop(settings());
        bind(page).layout7.performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The offer dialog carries the server's text and the new_version label followed by 9.9.9.
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("A newer version"));
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(page.getString(R.string.new_version) + " 9.9.9"));

        // Lowering the stored version to 0.0.1 leaves nothing newer to offer, which must produce
        // the none_update toast.
        server.state.table("versions").get(0).getAsJsonObject().addProperty("version", "0.0.1");
        // Dismissing the old dialog keeps it from being taken for the result of the next check.
        ShadowDialog.getLatestDialog().dismiss();
        bind(page).layout7.performClick();
        Screens.await(() -> page.getString(R.string.none_update).equals(PostsUi.toast()));

        // the server out of reach: the check's own failure message
        System.setProperty("evnenia.server", "http://127.0.0.1:1/");
        bind(page).layout7.performClick();
        Screens.await(() -> page.getString(R.string.version_update_exception).equals(PostsUi.toast()));
    }

    @Test
    public void atStartTheNewerVersionIsOfferedAndItsPackageDownloaded() throws Exception {
        // Storage permissions are granted up front so the download can write the package.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        MainActivity main = PostsUi.onTop(UserScreens.main());
        // Gaining window focus is what starts the version check on the main screen.
        main.onWindowFocusChanged(true);
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(offer.getWindow().getDecorView()).contains(main.getString(R.string.new_version) + " 9.9.9"));
        // The second button accepts the offer and starts the download.
        offer.findViewById(R.id.second_button).performClick();
        File apk = new File(StoragePaths.getDownloadDir(), "app.apk");
        // Waits for both a non-empty file and the logged download request.
        Screens.await(() -> apk.length() > 0 && logged(server, "GET download/app.apk"));
        // the progress is posted on the channel that the download created
        android.app.NotificationManager notices = main.getSystemService(android.app.NotificationManager.class);
        // The notification posted with id 3 must name a channel that actually exists.
        assertNotNull(notices.getNotificationChannel(shadowOf(notices).getNotification(3).getChannelId()));
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(apk)) {
            // The downloaded package is a zip whose version.txt must read 9.9.9, which shows the
            // whole body was written.
            assertEquals("9.9.9", new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes()));
        }
        // then the installer is asked to open the package through the app's FileProvider
        Intent[] install = {null};
        // The install intent is started after the download ends, so next() is polled until it
        // stops returning null.
        Screens.await(() -> (install[0] = next(main)) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.belvinia.evnenia.fileprovider", install[0].getData().getAuthority());
        assertTrue(install[0].getData().getPath().endsWith("/app.apk"));
        // The installer can only read the content URI if the read-grant flag bit is set.
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void theSafetyPageLeadsToFeedbackFromItsText() {
        SettingActivity page = settings();
        bind(page).textItem1.performClick();
        AboutEvneniaActivity about = UserScreens.open(AboutEvneniaActivity.class, next(page));
        about.findViewById(R.id.third_layout).performClick();
        SafeInChoutitActivity safe = UserScreens.open(SafeInChoutitActivity.class, next(about));
        TextView text = safe.findViewById(R.id.text_content);
        Spanned shown = (Spanned) text.getText();
        ClickableSpan[] spans = shown.getSpans(0, shown.length(), ClickableSpan.class);
        // The first clickable span must cover exactly the feedback string inside the safety text.
        assertEquals(safe.getString(R.string.feedback), shown.subSequence(shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])).toString());
        // Calling onClick directly stands in for tapping the linked words.
        spans[0].onClick(text);
        assertEquals(FeedbackAvtivity.class.getName(), next(safe).getComponent().getClassName());
    }

    @Test
    public void theInvitePageShowsTheCodeAndInvitedUsersAndWeChatIsMissing() {
        // Two users are marked as invited by 10001 before login, so the list must show exactly two
        // rows.
        server.state.find("users", "jid", "10002").addProperty("invitedBy", "10001");
        server.state.find("users", "jid", "10003").addProperty("invitedBy", "10001");
        TestServer.login("alice", "alice123");
        MainActivity main = UserScreens.main();
        main.startActivity(new Intent(main, ShareInviteActivity.class));
        ShareInviteActivity invite = PostsUi.onTop(UserScreens.open(ShareInviteActivity.class, next(main)));
        TextView code = invite.findViewById(R.id.code_text);
        // The code view is polled until it shows the invite-code label.
        TestServer.await(() -> invite.getString(R.string.label_show_invite_code).equals(code.getText().toString()));
        RecyclerView list = invite.findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());

        // Tapping the code opens the share dialog that tapShareTarget works on.
        code.performClick();
        // The target at position 5 copies the invite link, which is checked on the clipboard.
        tapShareTarget(5);
        ClipboardManager clip = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        Screens.await(() -> clip.hasPrimaryClip());
        String url = clip.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied link is the server's base URL followed by invite?code=C10001.
        assertEquals(server.baseUrl() + "invite?code=C10001", url);
        assertEquals(invite.getString(R.string.copy_success), AccountJobsTest.toast());

        code.performClick();
        // The target at position 3 must report that WeChat is not installed.
        tapShareTarget(3);
        assertEquals(invite.getString(R.string.toast_share_uninstalled_weixin), AccountJobsTest.toast());
    }

    /** Taps the share menu's target at that position (ShareEnum order). */
    private static void tapShareTarget(int position) {
        // The grid sits in the share dialog the code tap opened, so a dialog must already be
        // showing.
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_menu);
        // The grid's item views do not exist until they are populated, and without this getChildAt
        // would return null.
        shadowOf(grid).populateItems();
        // The position is passed as both the index and the id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Runs the work that the item click posted to the main looper before the test asserts.
        ShadowLooper.idleMainLooper();
    }
}
