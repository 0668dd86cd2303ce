/*
 * Walks the password flows through the app's screens: changing the password from settings with an
 * SMS code or with the old password, resetting it from the login screen, binding a phone, sending
 * a code by voice, and the password check screen. Each screen is built by UserScreens.open from
 * the intent the previous screen started, read through next, so every step follows the app's own
 * navigation. Codes are read back from the stub server with lastCode for the number they were sent
 * to. Results are checked in the users table and by logging in again. setUp resets the server and
 * the app to a fresh install.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.BindPhoneActivity;
import com.belvinia.evnenia.activity.CheckPasswordAcitivity;
import com.belvinia.evnenia.activity.FindPasswordActivity;
import com.belvinia.evnenia.activity.LoginActivity;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.activity.ModifyPwdActivity;
import com.belvinia.evnenia.activity.SettingActivity;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.databinding.DialogLoginForgetBinding;
import com.belvinia.evnenia.databinding.FragmentMineBinding;
import com.belvinia.evnenia.databinding.SettingBinding;
import com.belvinia.evnenia.databinding.ViewChangePwdBinding;
import com.belvinia.evnenia.view.view.ChangePasswordView;
import com.belvinia.evnenia.view.view.ForgetPasswordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;
import stubserver.State;

/** J11: changing the password from the settings (with an SMS code, or with the old password), resetting a forgotten one, binding a phone. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobTest {
    private AppServer server;

    @Before
    public void setUp() {
        server = TestServer.reset();
        UserScreens.freshInstall();
    }

    private static Intent next(Activity from) {
        // Takes the oldest started intent that has not been taken yet, so each call consumes one.
        // It returns null when none is left, so it is called once per navigation step.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Mine tab → settings → change password. */
    private static ModifyPwdActivity openModifyPassword() {
        // Mine tab, then its twelfth item, then settings. The layout that SettingBinding binds
        // sits two levels below android.R.id.content. Binding the wrong view would throw, because
        // a view binding requires its ids to be present.
        MainActivity main = UserScreens.main();
        Screens.tap(FragmentMineBinding.bind(UserScreens.openMineTab(main).getView()).itemTwelfth);
        SettingActivity settings = UserScreens.open(SettingActivity.class, next(main));
        ViewGroup root = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        SettingBinding.bind(root.getChildAt(0)).textItem4.performClick();
        return UserScreens.open(ModifyPwdActivity.class, next(settings));
    }

    @Test
    public void aNewPasswordSetWithTheSmsCodeLogsInAfterwards() throws Exception {
        TestServer.login("alice", "alice123");
        // An account with a phone gets ForgetPasswordView. Tapping the countdown asks for a code,
        // passCaptcha clears the captcha, and the code is awaited on the server.
        ModifyPwdActivity screen = openModifyPassword();
        ForgetPasswordView view = UserScreens.view(screen.getWindow().getDecorView(), ForgetPasswordView.class);
        DialogLoginForgetBinding form = DialogLoginForgetBinding.bind(view.getChildAt(0));
        form.countDownView.performClick();
        ShadowLooper.idleMainLooper();
        LoginJobTest.passCaptcha();
        TestServer.await(() -> server.lastCode("+8613800000001") != null);
        // The code is typed into phoneEdit and the new password into codeEdit. The stored password
        // afterwards confirms which field carries which.
        form.phoneEdit.setText(server.lastCode("+8613800000001"));
        form.codeEdit.setText("fresh2024");
        form.submitButton.performClick();
        TestServer.await(screen::isFinishing);
        assertEquals("fresh2024", server.state.find("users", "jid", "10001").get("password").getAsString());
        // Logging in by phone number with the new password shows that the change took effect for
        // login.
        TestServer.login("13800000001", "fresh2024");
    }

    @Test
    public void withoutAPhoneTheOldPasswordIsAskedAndTheNewOneMustBeRepeated() {
        // An account without a phone field gets ChangePasswordView, which asks for the old
        // password, the new one, and the new one again.
        server.state.add("users", State.obj("jid", "10010", "nick", "erin", "password", "erin1234", "complateReg", 1));
        TestServer.login("erin", "erin1234");
        ModifyPwdActivity screen = openModifyPassword();
        ChangePasswordView view = UserScreens.view(screen.getWindow().getDecorView(), ChangePasswordView.class);
        ViewChangePwdBinding form = ViewChangePwdBinding.bind(view.getChildAt(0));
        form.editText1.setText("erin1234");
        form.editText2.setText("newpass1");
        form.editText3.setText("newpass2");
        form.button.performClick();
        ShadowLooper.idleMainLooper();
        // When the two new passwords differ, a toast shows and no changePassword request reaches
        // the server. The matching pair is then saved and the screen closes.
        assertEquals(screen.getString(R.string.input_pass_not_same), AccountJobsTest.toast());
        assertFalse(server.log.stream().anyMatch(l -> l.contains("users/changePassword.json")));

        form.editText3.setText("newpass1");
        form.button.performClick();
        TestServer.await(screen::isFinishing);
        assertEquals("newpass1", server.state.find("users", "jid", "10010").get("password").getAsString());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCodeFromTheLoginScreen() {
        // The forgot link on the login screen starts FindPasswordActivity. The code is requested
        // after the captcha, and submitting it with a new password updates jid 10002 and allows a
        // login by phone.
        LoginActivity login = RegisterJobTest.openLogin();
        RegisterJobTest.click(login, R.id.tv_forgot_password);
        FindPasswordActivity find = UserScreens.open(FindPasswordActivity.class, next(login));
        RegisterJobTest.type(find, R.id.phone_edit, "13800000002");
        RegisterJobTest.click(find, R.id.send_code_btn);
        RegisterJobTest.answerCaptcha();
        TestServer.await(() -> server.lastCode("+8613800000002") != null);
        RegisterJobTest.type(find, R.id.auth_code_edit, server.lastCode("+8613800000002"));
        RegisterJobTest.type(find, R.id.password_edit, "bobby2027");
        RegisterJobTest.click(find, R.id.submit_btn);
        TestServer.await(find::isFinishing);
        assertEquals("bobby2027", server.state.find("users", "jid", "10002").get("password").getAsString());
        TestServer.login("13800000002", "bobby2027");
    }

    @Test
    public void aUserWithoutAPhoneIsAskedToBindOneAndBindsItWithTheSmsCode() throws Exception {
        server.state.add("users", State.obj("jid", "10010", "nick", "erin", "password", "erin1234", "complateReg", 1));
        TestServer.login("erin", "erin1234");
        MainActivity main = UserScreens.main();
        // checkLoginAndProfile returns true while the profile lacks a phone, and it shows the
        // dialog whose positive button opens BindPhoneActivity. After binding it returns false.
        assertTrue(UserApi.checkLoginAndProfile(main, true));
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.positive_button).performClick();
        BindPhoneActivity bind = UserScreens.open(BindPhoneActivity.class, next(main));
        RegisterJobTest.type(bind, R.id.edt_bind_phone, "13800000010");
        RegisterJobTest.click(bind, R.id.btn_get_auth_code);
        LoginJobTest.passCaptcha();
        TestServer.await(() -> server.lastCode("+8613800000010") != null);
        RegisterJobTest.type(bind, R.id.edt_auth_code, server.lastCode("+8613800000010"));
        RegisterJobTest.click(bind, R.id.btn_submit_bind);
        TestServer.await(bind::isFinishing);
        assertEquals(bind.getString(R.string.bind_phone_success), AccountJobsTest.toast());
        // The phone is stored in the same prefixed form the code was sent to.
        assertEquals("+8613800000010", server.state.find("users", "jid", "10010").get("phone").getAsString());
        assertFalse(UserApi.checkLoginAndProfile(main, true));
    }

    @Test
    public void theVoiceButtonSendsTheBindCodeByVoiceAfterTheCaptcha() throws Exception {
        TestServer.login("alice", "alice123");
        BindPhoneActivity bind = UserScreens.open(BindPhoneActivity.class, new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class));
        RegisterJobTest.type(bind, R.id.edt_bind_phone, "13800000010");
        RegisterJobTest.click(bind, R.id.btn_get_voice_auth_code);
        LoginJobTest.passCaptcha();
        TestServer.await(() -> server.lastCode("+8613800000010") != null);
        // The voice button goes through the same captcha and code send. The request log must show
        // sendCode with authType=voice.
        assertTrue(server.log.stream().anyMatch(l -> l.contains("users/sendCode.json") && l.contains("authType=voice")));
    }

    /** Nothing in the app starts this screen: opened by its class. It logs in with the stored user's jid. */
    @Test
    public void checkingThePasswordOpensBindPhoneOnlyWhenItIsRight() {
        TestServer.login("alice", "alice123");
        // The confirm button is found by its label among all buttons rather than by id.
        CheckPasswordAcitivity check = UserScreens.open(CheckPasswordAcitivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckPasswordAcitivity.class));
        android.widget.Button ok = UserScreens.views(check.getWindow().getDecorView(), android.widget.Button.class).stream()
                .filter(b -> check.getString(R.string.but_confirmation).contentEquals(b.getText())).findFirst().get();
        // A wrong password gives the error toast and keeps the screen open, and the login request
        // carries the stored jid as name. The right password closes the screen and starts
        // BindPhoneActivity.
        RegisterJobTest.type(check, R.id.edit_password, "alice999");
        ok.performClick();
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(check.getString(R.string.toast_login_password_error), AccountJobsTest.toast());
        assertFalse(check.isFinishing());
        assertTrue(server.log.stream().anyMatch(l -> l.contains("users/login.json") && l.contains("name=10001")));

        RegisterJobTest.type(check, R.id.edit_password, "alice123");
        ok.performClick();
        TestServer.await(check::isFinishing);
        assertEquals(BindPhoneActivity.class.getName(), next(check).getComponent().getClassName());
    }
}
