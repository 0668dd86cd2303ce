/*
 * Runs the app's real start under Robolectric against the stub server, which freshInstall resets
 * before each test along with the preference-backed settings singleton. launch() builds the
 * manifest's launcher activity and idles the main looper, so the privacy dialog is already up when
 * a test reads ShadowDialog.getLatestDialog(). Each test then taps the dialog's confirm or close
 * view and checks which activity was recorded as started next. Robolectric only records started
 * intents, so the home-screen test builds MainActivity itself from that intent. The wallpaper test
 * waits on files and drawables with TestServer.await, and the countdown test drives RxJava time by
 * hand.
 */
package com.belvinia.evnenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.api.WallpaperApi;
import com.belvinia.evnenia.frament.MainFragment;
import com.belvinia.evnenia.frament.SectionFragment;
import com.belvinia.evnenia.view.dialog.LinkMessageDialog;

import app.chat.db.UserSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import stubserver.AppServer;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's start: the launcher, its privacy dialog, the splash and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /** Each test is a new install: the settings singleton reads this test's (empty) preferences. */
    @Before
    public void freshInstall() {
        UserSettings.Companion.getInstance().initPreferences();
        // reset also clears the activity stack, the static SMS timers, the EventBus default
        // instance and FileProvider's path cache, so screens left by an earlier test cannot react
        // to this one; the returned server is kept for URLs and state checks.
        server = TestServer.reset();
    }

    private AppServer server;

    private StartupActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Pins the manifest's launcher to StartupActivity, so every test here starts from the
        // screen a real tap on the app icon opens.
        assertEquals(StartupActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() takes the activity through create, start and resume; idling afterwards runs what
        // those steps posted to the main looper.
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void acceptingThePrivacyNoticeRunsTheSplashAndOpensTheHomeTab() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EvneNiaApp);
        // A new install has not yet accepted the notice, so the dialog is expected on this launch.
        assertFalse(UserSettings.Companion.getInstance().isPrivacyReaded());
        StartupActivity startup = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LinkMessageDialog && dialog.isShowing());

        // Confirming stores the accepted flag; the idle lets the splash begin, whose skip label is
        // formatted with 3 seconds left.
        dialog.findViewById(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(UserSettings.Companion.getInstance().isPrivacyReaded());
        TextView skip = startup.findViewById(R.id.text_item2);
        assertEquals(startup.getString(R.string.startup_skip, 3), skip.getText().toString());

        // Skip starts MainActivity at once and finishes the splash, without waiting for the
        // countdown.
        skip.performClick();
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(startup.isFinishing());

        // The recorded intent is replayed by hand, since Robolectric starts nothing on its own.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(home instanceof MainFragment);
        assertTrue(home.isVisible());

        // The second bottom tab switches to the topics page and hides the home page.
        List<BaseTabItem> tabs = new ArrayList<>();
        // collectTabs walks the bar depth first, so the list holds the tabs in on-screen order.
        collectTabs(main.findViewById(R.id.bottom_layout), tabs);
        assertEquals(5, tabs.size());
        // every tab shows its icon from the start, the selected one highlighted
        assertEquals(List.of(HIGHLIGHT, GREY, 0xFF455A64, GREY, GREY), iconColors(tabs));
        // After the tap the first two colours swap: home turns GREY and the topics tab takes
        // HIGHLIGHT.
        tabs.get(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(GREY, HIGHLIGHT), iconColors(tabs).subList(0, 2));
        Fragment topics = null;
        // Keeps the last SectionFragment found; it stays null if the switch never added one.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SectionFragment) {
                topics = f;
            }
        }
        assertTrue(topics != null && topics.isVisible());
        assertTrue(home.isHidden());
        // Passing through tabs 3 and 4 before returning to 0 hides and shows several pages in turn
        // before home is checked.
        tabs.get(3).performClick();
        ShadowLooper.idleMainLooper();
        tabs.get(4).performClick();
        ShadowLooper.idleMainLooper();
        tabs.get(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isVisible());
        // a page shown again after its exit transition is drawn whole, not left see-through
        assertDrawn(home);
        tabs.get(1).performClick();
        ShadowLooper.idleMainLooper();
        assertDrawn(topics);
    }

    private static void assertDrawn(Fragment page) {
        // Idling one second of looper time lets any running transition end; alpha and scaleX must
        // then be exactly 1, as the delta is 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1f, page.requireView().getAlpha(), 0f);
        assertEquals(1f, page.requireView().getScaleX(), 0f);
    }

    private static final int GREY = 0xFFBDBDBD;
    private static final int HIGHLIGHT = 0xFFFF8142;

    /**
     * A tab whose icon view has no background yields 0; any other background must be a
     * GradientDrawable, and its colour list's default colour is read.
     */
    private static List<Integer> iconColors(List<BaseTabItem> tabs) {
        List<Integer> colors = new ArrayList<>();
        for (BaseTabItem tab : tabs) {
            Drawable icon = tab.findViewById(R.id.icon).getBackground();
            colors.add(icon == null ? 0 : ((GradientDrawable) icon).getColor().getDefaultColor());
        }
        return colors;
    }

    private static void collectTabs(View view, List<BaseTabItem> out) {
        // A tab item is collected without descending into it; other view groups are searched child
        // by child, and plain views are skipped.
        if (view instanceof BaseTabItem) {
            out.add((BaseTabItem) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTabs(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The splash fetches the server's wallpapers; the next start shows the current one, and a tap opens its page. */
    @Test
    public void theServersWallpaperShowsOnTheNextStartAndATapOpensItsPage() {
        // Marks external storage as mounted before the first launch, so the splash runs with
        // storage available while it fetches the wallpapers.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch();
        // Accepting the notice starts the wallpaper fetch; the wait ends once the day image's
        // local file has at least one byte.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        String day = server.baseUrl() + "wallpaper/img/1-day.png";
        TestServer.await(() -> new File(WallpaperApi.localFilePath(day)).length() > 0);
        // the expired wallpaper is neither kept nor fetched
        assertFalse(new File(WallpaperApi.localFilePath(server.baseUrl() + "wallpaper/img/2-day.png")).exists());

        // The second launch reuses the stored accepted flag, so no dialog is tapped; the image is
        // set asynchronously, hence the wait.
        StartupActivity next = launch();
        ImageView image = next.findViewById(R.id.image);
        TestServer.await(() -> image.getDrawable() != null);
        // not the bundled fallback, which writes the year under the image
        assertEquals("", ((TextView) next.findViewById(R.id.text_item1)).getText().toString());
        // The tap carries the wallpaper's page URL to MainActivity in the actionUrl extra.
        image.performClick();
        Intent main = shadowOf(next).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(server.baseUrl() + "page/101.html", main.getStringExtra("actionUrl"));
    }

    /** Leaving the splash before its countdown ends opens nothing afterwards. */
    @Test
    public void leavingTheSplashDuringTheCountdownOpensNothingLater() {
        // With TestScheduler as the computation scheduler, the countdown moves only when the test
        // advances it; finally restores the default so later tests get real timing.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            ActivityController<StartupActivity> splash = Robolectric.buildActivity(StartupActivity.class).setup();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            // The splash is destroyed before the clock moves; advancing 5 s then carries it past
            // the 3 s countdown, and nothing may be started.
            splash.pause().stop().destroy();
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
            assertNull(shadowOf(splash.get()).getNextStartedActivity());
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void decliningThePrivacyNoticeStartsNothing() {
        StartupActivity startup = launch();
        // Closing the notice leaves the flag unset and finishes the launcher without starting any
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(UserSettings.Companion.getInstance().isPrivacyReaded());
        assertTrue(startup.isFinishing());
        assertNull(shadowOf(startup).getNextStartedActivity());
    }
}
