/*
 * A single Robolectric test, at 360 x 740 dp with native graphics, walks from the launcher intent
 * through the privacy dialog, the home feed, a detail screen's popup, the drop-down page grid, the
 * bottom tabs and the login sheet. Every step goes through Screens.touch on a real control. Each
 * step reads what the previous touch produced, such as the latest dialog, the next started
 * activity or the latest popup window, so the steps only work in this order.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.DetailActivity;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.activity.StartupActivity;
import com.belvinia.evnenia.frament.MainLinkFragment;
import com.belvinia.evnenia.frament.MineFragment;
import com.belvinia.evnenia.frament.SectionFragment;
import com.belvinia.evnenia.view.dialog.LoginDialog;

import app.chat.db.UserSettings;

import java.util.List;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The ways in from the start on a phone of 360 x 740 dp, by touch: each control touched has a size, lies
 * on the screen and takes the finger (what it opens opens).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmallPhoneWalkTest {

    @Test
    public void theStartTheTabsAFeedRowTheDropDownAndSignInTakeTouches() {
        // Server and preferences are reset here because this class has no setup method.
        TestServer.reset();
        // The privacy flag is not pre-set, unlike freshInstall, so startup shows its notice.
        UserSettings.Companion.getInstance().initPreferences();
        Application app = RuntimeEnvironment.getApplication();
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ShadowLooper.idleMainLooper();
        // The latest dialog after startup is the privacy notice, and its confirm sets the read
        // flag checked below.
        Dialog privacy = ShadowDialog.getLatestDialog();
        Screens.touch(privacy.findViewById(R.id.tv_confirm));
        assertTrue(UserSettings.Companion.getInstance().isPrivacyReaded());

        // text_item2 on the startup screen starts the home screen, whose intent is then built by
        // hand.
        Screens.touch(startup.findViewById(R.id.text_item2));
        Intent home = shadowOf(startup).getNextStartedActivity();
        MainActivity main = UserScreens.onTop(Robolectric.buildActivity(MainActivity.class, home).setup().get());
        RecyclerView feed = Screens.fragment(main, MainLinkFragment.class).requireView().findViewById(R.id.recycler_view);
        // Child 1 is only touched once it has been laid out with a height, so the touch lands on a
        // sized view.
        Screens.await(() -> feed.getChildCount() > 1 && feed.getChildAt(1).getHeight() > 0);
        Screens.touch(feed.getChildAt(1).findViewById(R.id.list_item));
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), read.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, read).setup().get();
        Screens.touch(detail.findViewById(R.id.first_button));
        // The detail screen's first button opens a popup, which is dismissed so it does not cover
        // later steps.
        PopupWindow more = shadowOf(app).getLatestPopupWindow();
        assertTrue(more.isShowing());
        more.dismiss();

        // More than one left_img can be in the tree, so only the visible one is touched.
        Screens.touch(UserScreens.views(main.getWindow().getDecorView(), View.class).stream()
                .filter(v -> v.getId() == R.id.left_img && v.isShown()).findFirst().get());
        PopupWindow dropDown = shadowOf(app).getLatestPopupWindow();
        GridView pages = dropDown.getContentView().findViewById(R.id.gridView);
        // Grid child 2 picks a page, and picking it closes the drop-down.
        Screens.touch(pages.getChildAt(2));
        Screens.await(() -> !dropDown.isShowing());

        List<BaseTabItem> tabs = UserScreens.views(main.findViewById(R.id.bottom_layout), BaseTabItem.class);
        // Tab indexes: 1 is sections, 3 is messages and 4 is Mine.
        Screens.touch(tabs.get(1));
        assertTrue(Screens.fragment(main, SectionFragment.class).isVisible());
        // logged out, the messages tab asks for a login at once; the sheet's close leaves it
        Screens.touch(tabs.get(3));
        LoginDialog asked = UserScreens.fragment(main, LoginDialog.class);
        assertTrue(asked != null && asked.isAdded());
        Screens.touch(asked.requireDialog().findViewById(R.id.close_button));
        assertFalse(asked.isAdded());
        // Touching the Mine tab works only after the login sheet has been closed.
        Screens.touch(tabs.get(4));
        MineFragment mine = Screens.fragment(main, MineFragment.class);
        assertTrue(mine.isVisible());
        // item_third on Mine asks a logged-out user to log in, which opens the sheet read next.
        Screens.touch(mine.requireView().findViewById(R.id.item_third));
        LoginDialog login = UserScreens.fragment(main, LoginDialog.class);
        assertNotNull(login);
        View sheet = login.requireDialog().getWindow().getDecorView();
        // The switch shows the password form, which the test waits to see before checking the
        // agreement box.
        Screens.touch(sheet.findViewById(R.id.switch_button));
        Screens.await(() -> sheet.findViewById(R.id.password_layout).isShown());
        CompoundButton agree = sheet.findViewById(R.id.agreement_check_box);
        Screens.touch(agree);
        assertTrue(agree.isChecked());
    }
}
