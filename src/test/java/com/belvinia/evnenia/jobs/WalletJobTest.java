/*
 * Robolectric tests for the chat price screens, the wallet and recharge screens, and bill history,
 * run against a test server reset before each test with alice logged in. Results are read from the
 * users and orders tables, the request log, the latest dialog and toast(). toast() returns the
 * first non-empty TextView of a toast's custom view, and falls back to the toast's plain text.
 * ShadowManagedDialogs replaces the activity's showDialog so that managed dialogs are built
 * through the two-argument onCreateDialog, cached per id, and prepared on every show.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.BillsActivity;
import com.belvinia.evnenia.activity.ChatThresholdSetting;
import com.belvinia.evnenia.activity.RechargeActivity;
import com.belvinia.evnenia.activity.SettingCtActivity;
import com.belvinia.evnenia.activity.WalletActivity;
import com.belvinia.evnenia.view.AutoDismissDialog;
import com.belvinia.evnenia.view.TitleView;
import com.google.gson.JsonObject;

import app.chat.db.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

import stubserver.AppServer;

/** J30 chat fee and J31 wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WalletJobTest.ShadowManagedDialogs.class)
public class WalletJobTest {
    /**
     * Replaced before each test; its tables are read by jid, and 10001 is the logged-in user.
     */
    private AppServer server;

    @Before
    public void setUp() {
        // Preferences are reset first, so a wallet balance left by another test cannot leak into
        // the zero-balance checks.
        UserSettings.Companion.getInstance().initPreferences();
        server = TestServer.reset();
        TestServer.login("alice", "alice123");
    }

    /**
     * Returns null when no toast was shown; a custom-view toast whose text views are all empty
     * falls back to the plain text.
     */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        if (t.getView() != null) {
            java.util.List<TextView> texts = new java.util.ArrayList<>();
            MessageHubJobTest.collect(t.getView(), TextView.class, texts);
            for (TextView v : texts) {
                if (v.getText().length() > 0) {
                    return v.getText().toString();
                }
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void myChatPriceIsSetAndAnotherUserMeetsThePayDialog() {
        SettingCtActivity screen = Robolectric.buildActivity(SettingCtActivity.class).setup().get();
        // The title bar's right text works as the save button.
        TextView save = ((TitleView) screen.findViewById(R.id.title_view)).getRightTextView();
        save.performClick();
        // An empty field is refused with its error toast.
        assertEquals(screen.getString(R.string.error_ct_empty), toast());
        // A price of 0 shows nothing was saved.
        assertEquals(0, server.state.find("users", "jid", "10001").get("ct").getAsInt());

        // the price field takes numbers only, as the screen parses it
        assertEquals(android.text.InputType.TYPE_CLASS_NUMBER,
                ((EditText) screen.findViewById(R.id.ct)).getInputType() & android.text.InputType.TYPE_MASK_CLASS);
        ((EditText) screen.findViewById(R.id.ct)).setText("8");
        save.performClick();
        // The screen closes once the save succeeds, so finishing marks the save as done.
        TestServer.await(screen::isFinishing);
        assertEquals(8, server.state.find("users", "jid", "10001").get("ct").getAsInt());

        // Switches to another user, who must then meet the pay dialog with price 8 to chat with
        // 10001.
        TestServer.login("carol", "carol123");
        ChatJobTest.tapChat("10001");
        assertTrue(ChatJobTest.awaitDialog(R.string.confirm_chat, "8").isShowing());
    }

    @Test
    public void aPriceTooLongForANumberIsRefusedOnBothPriceScreens() {
        // 99999999999 has eleven digits, above the int maximum 2147483647.
        SettingCtActivity ct = Robolectric.buildActivity(SettingCtActivity.class).setup().get();
        ((EditText) ct.findViewById(R.id.ct)).setText("99999999999");
        ((TitleView) ct.findViewById(R.id.title_view)).getRightTextView().performClick();
        // A refused save shows its failure toast and leaves the screen open with the price still
        // 0.
        assertEquals(ct.getString(R.string.error_message_ct_failed), toast());
        assertTrue(!ct.isFinishing());
        assertEquals(0, server.state.find("users", "jid", "10001").get("ct").getAsInt());

        ChatThresholdSetting threshold = Robolectric.buildActivity(ChatThresholdSetting.class).setup().get();
        EditText edit = threshold.findViewById(R.id.edit);
        // A hint of 0 shows that the current price has loaded, which the test waits for before
        // typing.
        TestServer.await(() -> "0".equals(String.valueOf(edit.getHint())));
        edit.setText("99999999999");
        threshold.findViewById(R.id.btn_save).performClick();
        // The threshold screen refuses the same value with its own toast.
        assertEquals(threshold.getString(R.string.toast_setting_fail), toast());
        assertTrue(!threshold.isFinishing());
        assertEquals(0, server.state.find("users", "jid", "10001").get("ct").getAsInt());
    }

    @Test
    public void rechargeCreatesAnOrderThatIsNeverPaidAndBillsComeFromTheServer() {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        GridView amounts = wallet.findViewById(R.id.recharge_amount_choice);
        // Choosing the first amount tile places an order for 12.
        amounts.performItemClick(amounts.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        // The latest dialog's secondary button confirms the recharge and sends the order.
        ShadowDialog.getLatestDialog().findViewById(R.id.secondary_button).performClick();
        TestServer.await(() -> !server.state.table("orders").isEmpty());
        JsonObject order = server.state.table("orders").get(0).getAsJsonObject();
        assertEquals(12, order.get("amount").getAsInt());
        // Alipay's stand-in answers unpaid: the pay-fail dialog shows, the order is not polled and nothing is credited.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AutoDismissDialog && ShadowDialog.getLatestDialog().isShowing());
        // No request for the order's status appears in the log.
        assertTrue(server.log.stream().noneMatch(l -> l.contains("wallet/order.json")));
        // The order keeps status 1.
        assertEquals(1, order.get("status").getAsInt());
        // The delta of 0 demands an exact zero balance.
        assertEquals(0f, UserSettings.Companion.getInstance().getWalletBalance(), 0f);

        ((TitleView) wallet.findViewById(R.id.title_view)).getRightImg().performClick();
        // The right image in the title bar starts BillsActivity.
        Intent open = org.robolectric.Shadows.shadowOf(wallet).getNextStartedActivity();
        assertEquals(BillsActivity.class.getName(), open.getComponent().getClassName());
        BillsActivity bills = Robolectric.buildActivity(BillsActivity.class, open).setup().windowFocusChanged(true).get();
        // The bill entries come from the server, so the test waits for one entry text before
        // checking another.
        TestServer.await(() -> MessageHubJobTest.text(bills.getWindow().getDecorView(), "Tip for a comment") != null);
        assertNotNull(MessageHubJobTest.text(bills.getWindow().getDecorView(), "New member gift"));
    }

    @Test
    public void theThresholdScreenShowsAndSavesMyPriceAndKeepsAnEmptySaveOpen() {
        ChatThresholdSetting screen = Robolectric.buildActivity(ChatThresholdSetting.class).setup().get();
        EditText edit = screen.findViewById(R.id.edit);
        TestServer.await(() -> "0".equals(String.valueOf(edit.getHint())));
        edit.setText("6x"); // only digits stay
        assertEquals("6", edit.getText().toString());
        screen.findViewById(R.id.btn_save).performClick();
        TestServer.await(screen::isFinishing);
        // The saved price reaches the server as 6.
        assertEquals(6, server.state.find("users", "jid", "10001").get("ct").getAsInt());
        assertEquals(screen.getString(R.string.toast_setting_success), toast());

        // Mistake: an empty save with a price set is refused with its toast.
        ChatThresholdSetting again = Robolectric.buildActivity(ChatThresholdSetting.class).setup().get();
        // A hint of 6 shows the saved price reloaded into the new screen.
        TestServer.await(() -> "6".equals(String.valueOf(((EditText) again.findViewById(R.id.edit)).getHint())));
        again.findViewById(R.id.btn_save).performClick();
        assertEquals(again.getString(R.string.toast_chat_set_condition_null), toast());
        // A refused save leaves the screen open.
        assertTrue(!again.isFinishing());
    }

    @Test
    public void theRechargeScreenOrdersTheTypedAmountWhichAlipayLeavesUnpaid() {
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        EditText edit = screen.findViewById(R.id.edit);
        // Mistake: a leading 0 is dropped, and paying with no amount is refused with its toast.
        edit.setText("0");
        assertEquals("", edit.getText().toString());
        screen.findViewById(R.id.btn_alipay).performClick();
        assertEquals(screen.getString(R.string.toast_wallet_recharge_null_input), toast());
        assertTrue(server.state.table("orders").isEmpty());

        edit.setText("30");
        // WeChat pay has its button; no WeChat app here, so it orders nothing
        screen.findViewById(R.id.btn_weixinpay).performClick();
        // btn_weixinpay only shows its toast, with no order placed.
        assertEquals(screen.getString(R.string.toast_wallet_recharge_winxin_not_installed), toast());
        assertTrue(server.state.table("orders").isEmpty());
        // The payment amount label follows the typed amount.
        assertEquals("30", ((TextView) screen.findViewById(R.id.tv_payment_amount)).getText().toString());
        screen.findViewById(R.id.btn_alipay).performClick();
        TestServer.await(() -> !server.state.table("orders").isEmpty());
        // The order carries the typed amount of 30.
        assertEquals(30, server.state.table("orders").get(0).getAsJsonObject().get("amount").getAsInt());
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AutoDismissDialog && ShadowDialog.getLatestDialog().isShowing());
        // Even after the pay-fail dialog, the screen stays open.
        assertTrue(!screen.isFinishing());
        assertEquals(0f, UserSettings.Companion.getInstance().getWalletBalance(), 0f);
    }

    /**
     * Robolectric's showDialog calls only onCreateDialog(int) and prepares once; the platform calls
     * onCreateDialog(int, Bundle), creates the dialog, and prepares it on every show. WalletActivity
     * builds its dialogs in the two-argument form.
     */
    @Implements(Activity.class)
    public static class ShadowManagedDialogs extends ShadowActivity {
        /**
         * Holds one dialog per id, per shadowed activity, so onCreateDialog runs at most once for
         * each id.
         */
        private final Map<Integer, Dialog> dialogs = new HashMap<>();

        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            Dialog dialog = dialogs.get(id);
            if (dialog == null) {
                // Calls the two-argument onCreateDialog by reflection, because that is the form
                // WalletActivity implements.
                dialog = ReflectionHelpers.callInstanceMethod(realActivity, "onCreateDialog",
                        ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
                // A null from creation means nothing is shown, so the call returns false.
                if (dialog == null) {
                    return false;
                }
                // create() runs the dialog's own setup before it is cached, as the platform does.
                dialog.create();
                dialogs.put(id, dialog);
            }
            // Prepare runs on every show, including cached ones, so per-show content is refreshed.
            ReflectionHelpers.callInstanceMethod(realActivity, "onPrepareDialog", ClassParameter.from(int.class, id),
                    ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
            dialog.show();
            return true;
        }
    }
}
