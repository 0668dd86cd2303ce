package com.belvinia.evnenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.frament.MainFragment;
import com.belvinia.evnenia.frament.SectionFragment;
import com.belvinia.evnenia.view.dialog.LinkMessageDialog;

import app.chat.db.UserSettings;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The app's start: the launcher, its privacy dialog, the splash and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /** Each test is a new install: the settings singleton reads this test's (empty) preferences. */
    @Before
    public void freshInstall() {
        UserSettings.Companion.getInstance().initPreferences();
    }

    private StartupActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartupActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void acceptingThePrivacyNoticeRunsTheSplashAndOpensTheHomeTab() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EvneNiaApp);
        assertFalse(UserSettings.Companion.getInstance().isPrivacyReaded());
        StartupActivity startup = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LinkMessageDialog && dialog.isShowing());

        dialog.findViewById(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(UserSettings.Companion.getInstance().isPrivacyReaded());
        TextView skip = startup.findViewById(R.id.text_item2);
        assertEquals(startup.getString(R.string.startup_skip, 3), skip.getText().toString());

        skip.performClick();
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(startup.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(home instanceof MainFragment);
        assertTrue(home.isVisible());

        // The second bottom tab switches to the topics page and hides the home page.
        List<BaseTabItem> tabs = new ArrayList<>();
        collectTabs(main.findViewById(R.id.bottom_layout), tabs);
        assertEquals(5, tabs.size());
        tabs.get(1).performClick();
        ShadowLooper.idleMainLooper();
        Fragment topics = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SectionFragment) {
                topics = f;
            }
        }
        assertTrue(topics != null && topics.isVisible());
        assertTrue(home.isHidden());
        tabs.get(3).performClick();
        ShadowLooper.idleMainLooper();
        tabs.get(4).performClick();
        ShadowLooper.idleMainLooper();
        tabs.get(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isVisible());
    }

    private static void collectTabs(View view, List<BaseTabItem> out) {
        if (view instanceof BaseTabItem) {
            out.add((BaseTabItem) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTabs(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void decliningThePrivacyNoticeStartsNothing() {
        StartupActivity startup = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(UserSettings.Companion.getInstance().isPrivacyReaded());
        assertTrue(startup.isFinishing());
        assertNull(shadowOf(startup).getNextStartedActivity());
    }
}
