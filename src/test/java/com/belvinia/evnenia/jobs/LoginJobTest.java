/*
 * Logs in from the Mine tab's login dialog, once with phone, captcha and SMS code and once with
 * name and password, and checks that the tab then shows the user's name. passCaptcha answers the
 * captcha dialog by calling onVerified on the JavaScript interface its WebView registered as
 * "captcha". The SMS code is read from the server with lastCode, so the test types exactly what
 * the server sent. setUp resets the server and gives every test a fresh device.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.databinding.DialogLoginAccountBinding;
import com.belvinia.evnenia.databinding.FragmentMineBinding;
import com.belvinia.evnenia.frament.MineFragment;
import com.belvinia.evnenia.util.CTCaptcha;
import com.belvinia.evnenia.view.VerificationCodeView;
import com.belvinia.evnenia.view.dialog.LoginDialog;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/** J10: logging in from the Mine tab with the login dialog (phone + SMS code). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /**
     * Replaced in every setUp; the phone test reads its request log and the code it sent.
     */
    private AppServer server;

    @Before
    public void setUp() {
        server = TestServer.reset();
        UserScreens.freshInstall();
    }

    /** Passes the captcha dialog the way its page does: through the "captcha" bridge. */
    static void passCaptcha() throws Exception {
        // The captcha must be the latest dialog shown, and it must be showing.
        CTCaptcha captcha = (CTCaptcha) ShadowDialog.getLatestDialog();
        assertTrue(captcha.isShowing());
        Object bridge = shadowOf(UserScreens.view(captcha.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("captcha");
        // The bridge's class is reached by reflection, and setAccessible lets onVerified be called
        // even when its class is not public.
        Method verified = bridge.getClass().getMethod("onVerified", String.class, String.class);
        verified.setAccessible(true);
        verified.invoke(bridge, "ticket", "rand");
        // Idling the main looper runs the work that verification posts, such as the code request.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void phoneAndSmsCodeLogInAndTheMineTabShowsTheUser() throws Exception {
        MainActivity main = UserScreens.main();
        MineFragment mine = UserScreens.openMineTab(main);
        FragmentMineBinding tab = FragmentMineBinding.bind(mine.getView());
        TextView name = tab.nameText;
        // While logged out, the name field shows the reg_login text.
        assertEquals(main.getString(R.string.reg_login), name.getText().toString());

        Screens.tap(tab.itemThird);
        // Idling lets the dialog fragment's transaction commit before it is looked up.
        ShadowLooper.idleMainLooper();
        LoginDialog dialog = UserScreens.fragment(main, LoginDialog.class);
        assertNotNull(dialog);
        View root = dialog.requireDialog().getWindow().getDecorView();
        View accountView = root.findViewById(R.id.account_layout);
        // The account page is the first child of account_layout and is bound as such.
        DialogLoginAccountBinding account = DialogLoginAccountBinding.bind(((android.view.ViewGroup) accountView).getChildAt(0));
        account.codeEdit.setText("13800000001");

        // Agreement not ticked: the hint shows and nothing is sent.
        account.loginButton.performClick();
        ShadowLooper.idleMainLooper();
        // Without the agreement the register hint becomes visible, and no sendCode request is
        // logged.
        assertEquals(View.VISIBLE, account.registerText.getVisibility());
        assertFalse(server.log.stream().anyMatch(l -> l.contains("users/sendCode.json")));

        account.agreementCheckBox.setChecked(true);
        account.loginButton.performClick();
        ShadowLooper.idleMainLooper();
        // With the agreement ticked, the tap shows the captcha, and passing it leads to the code
        // entry.
        passCaptcha();
        View yzm = root.findViewById(R.id.yzm_layout);
        TestServer.await(() -> yzm.getVisibility() == View.VISIBLE);
        // The server keys sent codes by the number with the +86 prefix.
        String code = server.lastCode("+8613800000001");
        assertNotNull(code);

        // Typing the full code logs in with no further tap; the test then waits for the name to
        // change.
        UserScreens.view(yzm, VerificationCodeView.class).getEditText().setText(code);
        TestServer.await(() -> "alice".equals(name.getText().toString()));
        assertTrue(UserApi.isLoggedIn());
        // After a successful login the dialog is no longer added.
        assertFalse(dialog.isAdded());
        // the home screen's profile request made while logged out shows no raw text
        assertFalse(ShadowToast.showedToast("not login"));
    }

    @Test
    public void nameAndPasswordLogInOnTheDialogsPasswordPage() {
        MainActivity main = UserScreens.main();
        FragmentMineBinding tab = FragmentMineBinding.bind(UserScreens.openMineTab(main).getView());
        Screens.tap(tab.itemThird);
        ShadowLooper.idleMainLooper();
        LoginDialog dialog = UserScreens.fragment(main, LoginDialog.class);
        View root = dialog.requireDialog().getWindow().getDecorView();
        TextView toPassword = root.findViewById(R.id.switch_button);
        // The switch button reads AccountLogin while the dialog is on its code page.
        assertEquals(main.getString(R.string.AccountLogin), toPassword.getText().toString());
        toPassword.performClick();
        DialogLoginAccountBinding account = DialogLoginAccountBinding.bind(((android.view.ViewGroup) root.findViewById(R.id.account_layout)).getChildAt(0));
        // The password page shows after the switch, so the test waits for it before typing.
        Screens.await(() -> account.passwordLayout.isShown());
        account.accountEdit.setText("bob");
        account.passwordEdit.setText("bob12345");
        account.agreementCheckBox.setChecked(true);
        account.loginButton.performClick();
        // The name and password login shows the user's name on the Mine tab and leaves the session
        // logged in.
        TestServer.await(() -> "bob".equals(tab.nameText.getText().toString()));
        assertTrue(UserApi.isLoggedIn());
    }
}
