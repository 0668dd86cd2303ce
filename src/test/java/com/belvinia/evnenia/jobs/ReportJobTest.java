/*
 * Robolectric tests of the report screen: each test opens ReportActivity from an intent carrying
 * the reported ids and a ReportType, ticks reasons, and sends by tapping the title bar's right
 * text. A sent report shows up later as a JSON row in the server's "reports" table. The first test
 * sends a comment report and then a link report launched from the first screen. The second checks
 * that typed words without a ticked reason are refused on the screen.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.ReportActivity;
import com.belvinia.evnenia.view.TitleView;
import com.google.gson.JsonObject;

import app.chat.db.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** J21: reporting a comment and a link; the stand-in records each report. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobTest {
    /**
     * Replaced in every setUp; its state.table("reports") keeps the reports in the order they were
     * sent, so the first report is row 0 and the second is row 1.
     */
    private AppServer server;

    /**
     * Preferences are initialised before the server reset and login, so every test starts signed
     * in as carol, whose reports carry reporter 10003.
     */
    @Before
    public void setUp() {
        UserSettings.Companion.getInstance().initPreferences();
        server = TestServer.reset();
        TestServer.login("carol", "carol123");
    }

    /**
     * setup() creates, starts and resumes the activity; the screen returned is whatever
     * PostsUi.onTop gives back for it.
     */
    private ReportActivity open(Intent intent) {
        return PostsUi.onTop(Robolectric.buildActivity(ReportActivity.class, intent).setup().get());
    }

    /**
     * The screen has no send button of its own: sending is the title bar's right text. The request
     * finishes later, so callers wait on the server instead of reading it right away.
     */
    private void send(ReportActivity screen) {
        ((TitleView) screen.findViewById(R.id.titleView)).getRightTextView().performClick();
    }

    @Test
    public void commentAndLinkReportsAreRecorded() {
        // As a comment row's menu starts it.
        Intent intent = new Intent(EvneNiaApp.appContext, ReportActivity.class);
        // These extras match what a comment row's menu sets: comment 5003 on link 102, written by
        // jid 10002; only the comment id is checked below.
        intent.putExtra("ReportCommentId", 5003);
        intent.putExtra("ReportLinkId", 102);
        intent.putExtra("ReportJid", "10002");
        intent.putExtra("ReportType", ReportActivity.ReportType.COMMENT_REPORT);
        ReportActivity screen = open(intent);
        TitleView title = screen.findViewById(R.id.titleView);
        // The title must show the report word among its visible texts, and its right text must
        // read commit, which is the control send() taps.
        assertTrue(Screens.texts(title).contains(screen.getString(R.string.report)));
        assertEquals(screen.getString(R.string.commit), title.getRightTextView().getText().toString());
        ((CheckBox) screen.findViewById(R.id.checkBox_2)).setChecked(true);
        ((TextView) screen.findViewById(R.id.editText_content)).setText("rude words");
        // Sending finishes the screen at once, before the server has the row, so the test waits
        // for the table size instead of reading row 0 straight away.
        send(screen);
        assertTrue(screen.isFinishing());
        TestServer.await(() -> server.state.table("reports").size() == 1);
        JsonObject row = server.state.table("reports").get(0).getAsJsonObject();
        // Every field is compared as a string. A comment report is stored with type 4, and the
        // reporter is the logged-in account (10003), not the ReportJid 10002 that was passed in.
        assertEquals("5003", row.get("commentId").getAsString());
        assertEquals("4", row.get("type").getAsString());
        assertEquals("10003", row.get("reporter").getAsString());
        // The stored reason is a fixed text, then ';', then the words typed into editText_content;
        // only checkBox_2 is ticked here.
        assertEquals("色情低俗;rude words", row.get("reason").getAsString());

        // A link, as the detail page's menu starts it.
        ReportActivity.launch(screen, 104, ReportActivity.ReportType.DETAIL_REPORT);
        ReportActivity second = open(shadowOf(screen).getNextStartedActivity());
        ((CheckBox) second.findViewById(R.id.checkBox_1)).setChecked(true);
        send(second);
        // The link report is the second row, so it is read at index 1, and only its linkId (104)
        // is checked.
        TestServer.await(() -> server.state.table("reports").size() == 2);
        assertEquals("104", server.state.table("reports").get(1).getAsJsonObject().get("linkId").getAsString());
    }

    @Test
    public void noReasonIsRefused() {
        // A link report on 101, as the detail page starts it, with no comment id.
        ReportActivity screen = open(new Intent(EvneNiaApp.appContext, ReportActivity.class)
                .putExtra("ReportLinkId", 101).putExtra("ReportType", ReportActivity.ReportType.DETAIL_REPORT));
        // All five boxes are cleared, so a box that the layout ticks by default cannot count as a
        // reason.
        for (int id : new int[]{R.id.checkBox_1, R.id.checkBox_2, R.id.checkBox_3, R.id.checkBox_4, R.id.checkBox_5}) {
            ((CheckBox) screen.findViewById(id)).setChecked(false);
        }
        ((TextView) screen.findViewById(R.id.editText_content)).setText("only words");
        // Words alone are no reason: the screen shows toast_empty_reason and stays open, so the
        // server is never awaited here.
        send(screen);
        assertEquals(screen.getString(R.string.toast_empty_reason), PostsUi.toast());
        assertFalse(screen.isFinishing());
    }
}
