package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.activity.ModifyPwdActivity;
import com.belvinia.evnenia.activity.SettingActivity;
import com.belvinia.evnenia.R;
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
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppServer;
import stubserver.State;

/** J11: changing the password from the settings (with an SMS code, or with the old password). */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobTest {
    private AppServer server;

    @Before
    public void setUp() {
        server = TestServer.reset();
        UserScreens.freshInstall();
    }

    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Mine tab → settings → change password. */
    private static ModifyPwdActivity openModifyPassword() {
        MainActivity main = UserScreens.main();
        FragmentMineBinding.bind(UserScreens.openMineTab(main).getView()).itemTwelfth.performClick();
        SettingActivity settings = UserScreens.open(SettingActivity.class, next(main));
        ViewGroup root = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        SettingBinding.bind(root.getChildAt(0)).textItem4.performClick();
        return UserScreens.open(ModifyPwdActivity.class, next(settings));
    }

    @Test
    public void aNewPasswordSetWithTheSmsCodeLogsInAfterwards() throws Exception {
        TestServer.login("alice", "alice123");
        ModifyPwdActivity screen = openModifyPassword();
        ForgetPasswordView view = UserScreens.view(screen.getWindow().getDecorView(), ForgetPasswordView.class);
        DialogLoginForgetBinding form = DialogLoginForgetBinding.bind(view.getChildAt(0));
        form.countDownView.performClick();
        ShadowLooper.idleMainLooper();
        LoginJobTest.passCaptcha();
        TestServer.await(() -> server.lastCode("+8613800000001") != null);
        form.phoneEdit.setText(server.lastCode("+8613800000001"));
        form.codeEdit.setText("fresh2024");
        form.submitButton.performClick();
        TestServer.await(screen::isFinishing);
        assertEquals("fresh2024", server.state.find("users", "jid", "10001").get("password").getAsString());
        TestServer.login("13800000001", "fresh2024");
    }

    @Test
    public void withoutAPhoneTheOldPasswordIsAskedAndTheNewOneMustBeRepeated() {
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
        assertEquals(screen.getString(R.string.input_pass_not_same), AccountJobsTest.toast());
        assertFalse(server.log.stream().anyMatch(l -> l.contains("users/changePassword.json")));

        form.editText3.setText("newpass1");
        form.button.performClick();
        TestServer.await(screen::isFinishing);
        assertEquals("newpass1", server.state.find("users", "jid", "10010").get("password").getAsString());
    }
}
