/*
 * Walks through registration from the login screen: the area-code picker, the SMS code behind a
 * captcha, a refused and then an accepted password, and the profile setup screen that follows.
 * Small helpers type into views and click them, idling the main looper after each click. The test
 * reads the SMS code and the new user back from the server.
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
import com.belvinia.evnenia.activity.LoginActivity;
import com.belvinia.evnenia.activity.PhoneAreaCodeActivity;
import com.belvinia.evnenia.activity.RegActivity;
import com.belvinia.evnenia.api.UserApi;

import com.google.gson.JsonObject;

import app.chat.db.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/** J9 register (RegActivity from the login screen). */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
    private AppServer server;

    @Before
    public void setUp() {
        server = TestServer.reset();
        UserScreens.freshInstall();
    }

    private static Intent next(Activity from) {
        // Consumes the next intent the activity started.
        return shadowOf(from).getNextStartedActivity();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the work the click posted, such as showing a dialog, before the test goes
        // on.
        ShadowLooper.idleMainLooper();
    }

    /** Answers the captcha stand-in's sum ("a + b = ?"). */
    static void answerCaptcha() {
        AlertDialog captcha = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = UserScreens.view(captcha.getWindow().getDecorView(), EditText.class);
        // The hint is split on + and =; "3 + 4 = ?" gives "3 ", " 4 " and " ?", and the first two
        // are trimmed and summed to 7, which is typed before the positive button is pressed.
        String[] sum = input.getHint().toString().split("[+=]");
        input.setText(String.valueOf(Integer.parseInt(sum[0].trim()) + Integer.parseInt(sum[1].trim())));
        captcha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static LoginActivity openLogin() {
        return UserScreens.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    @Test
    public void registeringWithAnAreaCodeAndSmsCodeCreatesTheUserAndOpensProfileSetup() {
        LoginActivity login = openLogin();
        click(login, R.id.tv_register);
        RegActivity reg = UserScreens.open(RegActivity.class, next(login));

        click(reg, R.id.tvAreaCode);
        Intent pick = next(reg);
        PhoneAreaCodeActivity areas = UserScreens.open(PhoneAreaCodeActivity.class, pick);
        type(areas, R.id.search_content, "riben");
        ListView list = areas.findViewById(R.id.listview);
        // The list is measured and laid out at 1080 by 2000 so it creates rows; the first row
        // whose text contains (+81) is then clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        UserScreens.views(list, TextView.class).stream().filter(t -> t.getText().toString().contains("(+81)"))
                .findFirst().get().performClick();
        assertTrue(areas.isFinishing());
        // The picker's result goes back to the register screen, which shows the chosen code.
        shadowOf(reg).receiveResult(pick, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
        assertEquals("+81", ((TextView) reg.findViewById(R.id.tvAreaCode)).getText().toString());

        type(reg, R.id.etPhone, "9012345678");
        click(reg, R.id.tvSendCode);
        answerCaptcha();
        // the reply starts the countdown on the send button
        TestServer.await(() -> !reg.findViewById(R.id.tvSendCode).isEnabled());
        // The server keeps the last code under the full number, area code then phone: +81 and
        // 9012345678.
        type(reg, R.id.etAuthCode, server.lastCode("+819012345678"));
        ((android.widget.CheckBox) reg.findViewById(R.id.cbAgreement)).setChecked(true);

        // A password with a space is refused before anything is sent.
        type(reg, R.id.etPassword, "pass 123");
        click(reg, R.id.btnRegister);
        assertEquals(reg.getString(R.string.password_invalid), AccountJobsTest.toast());
        // The refusal happens in the app: no register request may appear in the server log.
        assertFalse(server.log.stream().anyMatch(l -> l.contains("users/register.json")));

        type(reg, R.id.etPassword, "tokyo2026");
        click(reg, R.id.btnRegister);
        // The register screen finishing marks the end of the successful request.
        TestServer.await(reg::isFinishing);
        JsonObject user = server.state.find("users", "phone", "+819012345678");
        assertNotNull(user);
        assertEquals("tokyo2026", user.get("password").getAsString());
        // Registration also logs the user in, and the next screen is profile setup with isFirstReg
        // set to true.
        assertTrue(UserApi.isLoggedIn());
        Intent edit = next(reg);
        assertTrue(edit.getBooleanExtra("isFirstReg", false));
        EditUserInfoActivity setup = UserScreens.open(EditUserInfoActivity.class, edit);
        // the first registration's profile screen, not the profile editor
        assertTrue(Screens.texts(setup.findViewById(R.id.title_view)).contains(setup.getString(R.string.open_account)));
    }
}
