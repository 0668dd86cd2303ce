/*
 * Logs in on LoginActivity against the reset server: first a wrong phone password, then the right
 * one, then an email login after logging out. It also checks that an email typed on the page
 * survives switches between modes. setUp resets the server, and UserScreens.freshInstall gives
 * every test a fresh device. The steps reuse RegisterJobTest's openLogin, type and click helpers
 * and read toasts through AccountJobsTest. A subscriber on the default EventBus holds up each
 * LOG_IN event until a user has been stored.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.EditUserInfoActivity;
import com.belvinia.evnenia.activity.HistoryActivity;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.activity.LoginActivity;
import com.belvinia.evnenia.activity.PhoneAreaCodeActivity;
import com.belvinia.evnenia.activity.RegActivity;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.databinding.FragmentMineBinding;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.google.gson.JsonObject;
import app.chat.db.UserSettings;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubserver.AppServer;

/** J10 logging in on LoginActivity (its own class: the register test's late replies would log this one out). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityJobTest {
    @Before
    public void setUp() {
        TestServer.reset();
        UserScreens.freshInstall();
    }

    /** A screen slow to take the login (as on a phone): the profile reply is stored before the login screen goes on. */
    public static class SlowToTakeTheLogin {
        /**
         * Blocks the thread that posts the event, polling every 20 ms for at most 5000 ms until
         * loadUserFromFile returns a user; any other event type returns at once.
         */
        @Subscribe
        public void onEvent(MyEvent event) throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (event.type == MyEvent.EventType.LOG_IN && UserSettings.Companion.getInstance().loadUserFromFile(null) == null
                    && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        }
    }

    @Test
    public void phoneOrEmailAndPasswordLogIn() {
        // History opened while logged out first
        MainActivity main = UserScreens.main();
        // The Mine tab's ninth item starts HistoryActivity, which is then built from the started
        // intent.
        Screens.tap(FragmentMineBinding.bind(UserScreens.openMineTab(main).getView()).itemNinth);
        UserScreens.open(HistoryActivity.class, shadowOf(main).getNextStartedActivity());
        EventBus.getDefault().register(new SlowToTakeTheLogin());
        LoginActivity login = RegisterJobTest.openLogin();
        RegisterJobTest.type(login, R.id.et_phone, "13800000002");
        RegisterJobTest.type(login, R.id.et_password, "wrongpass");
        ((android.widget.CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        RegisterJobTest.click(login, R.id.btn_login);
        // A wrong password shows the server's message as the latest toast and leaves the user
        // logged out.
        TestServer.await(() -> ShadowToast.getLatestToast() != null && "密码错误".equals(AccountJobsTest.toast()));
        assertFalse(UserApi.isLoggedIn());

        RegisterJobTest.type(login, R.id.et_password, "bob12345");
        RegisterJobTest.click(login, R.id.btn_login);
        TestServer.await(login::isFinishing);
        // the profile that follows the login is stored before logging out again
        TestServer.await(() -> "bob".equals(UserSettings.Companion.getInstance().getUserOrDefault().getNick()));
        // the session stays
        assertTrue(UserApi.isLoggedIn());
        // No raw "not login" text reaches the user as a toast.
        assertFalse(ShadowToast.showedToast("not login"));

        UserApi.logout(login);
        LoginActivity byMail = RegisterJobTest.openLogin();
        // In email mode the same et_phone field takes the email address.
        RegisterJobTest.click(byMail, R.id.tv_switch_mode);
        RegisterJobTest.type(byMail, R.id.et_phone, "carol@example.com");
        RegisterJobTest.type(byMail, R.id.et_password, "carol123");
        ((android.widget.CheckBox) byMail.findViewById(R.id.cb_agree)).setChecked(true);
        RegisterJobTest.click(byMail, R.id.btn_login);
        TestServer.await(byMail::isFinishing);
        // The email login counts once carol's profile is stored as the current user.
        TestServer.await(() -> "carol".equals(UserSettings.Companion.getInstance().getUserOrDefault().getNick()));
    }

    @Test
    public void anEmailTypedBeforeVisitingPhoneModeComesBackWhole() {
        LoginActivity login = RegisterJobTest.openLogin();
        RegisterJobTest.click(login, R.id.tv_switch_mode);
        RegisterJobTest.type(login, R.id.et_phone, "carol@example.com");
        // Two switches go to phone mode and back again; the email must come back in full.
        RegisterJobTest.click(login, R.id.tv_switch_mode);
        RegisterJobTest.click(login, R.id.tv_switch_mode);
        assertEquals("carol@example.com", ((TextView) login.findViewById(R.id.et_phone)).getText().toString());
    }
}
