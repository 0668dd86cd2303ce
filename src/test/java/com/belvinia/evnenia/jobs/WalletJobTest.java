package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.BillsActivity;
import com.belvinia.evnenia.activity.SettingCtActivity;
import com.belvinia.evnenia.activity.WalletActivity;
import com.belvinia.evnenia.view.TitleView;
import com.google.gson.JsonObject;

import app.chat.db.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/** J30 chat fee and J31 wallet. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {
    private AppServer server;

    @Before
    public void setUp() {
        UserSettings.Companion.getInstance().initPreferences();
        server = TestServer.reset();
        TestServer.login("alice", "alice123");
    }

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
        TextView save = ((TitleView) screen.findViewById(R.id.title_view)).getRightTextView();
        save.performClick();
        assertEquals(screen.getString(R.string.error_ct_empty), toast());
        assertEquals(0, server.state.find("users", "jid", "10001").get("ct").getAsInt());

        ((EditText) screen.findViewById(R.id.ct)).setText("8");
        save.performClick();
        TestServer.await(screen::isFinishing);
        assertEquals(8, server.state.find("users", "jid", "10001").get("ct").getAsInt());

        TestServer.login("carol", "carol123");
        ChatJobTest.tapChat("10001");
        assertTrue(ChatJobTest.awaitDialog(R.string.confirm_chat, "8").isShowing());
    }

    @Test
    public void rechargeCreatesAnOrderThatIsNeverPaidAndBillsComeFromTheServer() {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        GridView amounts = wallet.findViewById(R.id.recharge_amount_choice);
        amounts.performItemClick(amounts.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.secondary_button).performClick();
        TestServer.await(() -> !server.state.table("orders").isEmpty());
        JsonObject order = server.state.table("orders").get(0).getAsJsonObject();
        assertEquals(12, order.get("amount").getAsInt());
        TestServer.await(() -> server.log.stream().anyMatch(l -> l.startsWith("GET wallet/order.json")));
        ShadowLooper.idleMainLooper();
        assertEquals(1, order.get("status").getAsInt());
        assertEquals(0f, UserSettings.Companion.getInstance().getWalletBalance(), 0f);

        BillsActivity bills = Robolectric.buildActivity(BillsActivity.class, new Intent(RuntimeEnvironment.getApplication(), BillsActivity.class)).setup().get();
        TestServer.await(() -> MessageHubJobTest.text(bills.getWindow().getDecorView(), "Tip for a comment") != null);
        assertNotNull(MessageHubJobTest.text(bills.getWindow().getDecorView(), "New member gift"));
    }
}
