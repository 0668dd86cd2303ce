/*
 * Submits feedback through FeedbackAvtivity and the cooperation form ReportAreaActivity, then
 * checks the rows stored in the server's feedbacks table. The type buttons are filled from the
 * feedback/slot.json answer after the screen opens, so tests wait for the buttons or for that
 * request in the server log before acting. Sending is done with the right-hand text of the title
 * bar, and confirmation comes as a toast or, for the form, by the screen finishing.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.FeedbackAvtivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.ReportAreaActivity;
import com.belvinia.evnenia.activity.SettingActivity;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.img.FeedBackTypeButton;
import com.google.gson.JsonObject;

import app.chat.db.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** J20: feedback with a type from feedback/slot.json, text and, logged out, an e-mail; the cooperation form. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {
    /**
     * Reset server whose feedbacks table and request log the tests read.
     */
    private AppServer server;

    @Before
    public void setUp() {
        UserSettings.Companion.getInstance().initPreferences();
        server = TestServer.reset();
    }

    /**
     * Builds the feedback screen from an explicit intent and returns it through PostsUi.onTop.
     */
    private FeedbackAvtivity open() {
        return PostsUi.onTop(Robolectric.buildActivity(FeedbackAvtivity.class,
                new android.content.Intent(EvneNiaApp.appContext, FeedbackAvtivity.class)).setup().get());
    }

    @Test
    public void feedbackWithTheChosenTypeReachesTheServer() {
        FeedbackAvtivity screen = open();
        ViewGroup types = screen.findViewById(R.id.feedback_type_buttons);
        // The three seeded slots become three type buttons, which only appear once the slot
        // request has been answered.
        TestServer.await(() -> types.getChildCount() == 3);
        // Checks the description of the third button so the type asserted below is tied to a known
        // slot.
        assertEquals("程序错误", ((FeedBackTypeButton) types.getChildAt(2)).getInfo().getDesc());
        // Choosing the third button is what makes the stored row's type "3".
        types.getChildAt(2).performClick();
        ((TextView) screen.findViewById(R.id.content_edit_text)).setText("The app froze on the comments page");
        ((TextView) screen.findViewById(R.id.constact_edit_text)).setText("reader@example.com");
        ((TitleView) screen.findViewById(R.id.title)).getRightTextView().performClick();
        // The request is asynchronous, so the test waits for exactly one stored row before reading
        // index 0.
        TestServer.await(() -> server.state.table("feedbacks").size() == 1);
        JsonObject row = server.state.table("feedbacks").get(0).getAsJsonObject();
        assertEquals("3", row.get("type").getAsString());
        // Text from the contact field is stored in the email column.
        assertEquals("reader@example.com", row.get("email").getAsString());
        // The success toast is also awaited, since it follows the server's answer.
        TestServer.await(() -> screen.getString(R.string.submit_feedback_msg).equals(PostsUi.toast()));
    }

    @Test
    public void noTypeAsksForOne() {
        // Empties the seeded slot list in place through the array's asList view, so the screen
        // gets no types to offer.
        server.state.table("feedbackSlots").getAsJsonArray().asList().clear();
        FeedbackAvtivity screen = open();
        // Waits until the slot request is logged, so sending happens after the screen has asked
        // for types.
        TestServer.await(() -> server.log.stream().anyMatch(l -> l.contains("feedback/slot.json")));
        ((TextView) screen.findViewById(R.id.content_edit_text)).setText("Something");
        ((TitleView) screen.findViewById(R.id.title)).getRightTextView().performClick();
        // The prompt toast is checked without waiting because the missing type is caught before
        // any request, and the feedbacks table stays empty.
        assertEquals(screen.getString(R.string.feedback_type_prompt_text), PostsUi.toast());
        assertTrue(server.state.table("feedbacks").isEmpty());
    }

    /** The cooperation form, as the settings screen's item opens it: content and contact reach feedback/v3.json as type 1. */
    @Test
    public void cooperationFormFromSettingsReachesTheServer() {
        SettingActivity settings = PostsUi.onTop(Robolectric.buildActivity(SettingActivity.class,
                new android.content.Intent(EvneNiaApp.appContext, SettingActivity.class)).setup().get());
        // Settings item text_item7 starts ReportAreaActivity, read back from the queued intent.
        settings.findViewById(R.id.text_item7).performClick();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity();
        ReportAreaActivity form = PostsUi.onTop(Robolectric.buildActivity(ReportAreaActivity.class, next).setup().get());
        ((TextView) form.findViewById(R.id.content_edit_text)).setText("We run a harbour blog; shall we work together?");
        ((TextView) form.findViewById(R.id.editText_contact)).setText("partner@example.com");
        ((TitleView) form.findViewById(R.id.titleView)).getRightTextView().performClick();
        // The form finishes after a successful send; it is the only feedback since the reset, so
        // row 0 is its row.
        TestServer.await(form::isFinishing);
        JsonObject row = server.state.table("feedbacks").get(0).getAsJsonObject();
        assertEquals("1", row.get("type").getAsString());
        assertEquals("partner@example.com", row.get("email").getAsString());
        assertEquals("We run a harbour blog; shall we work together?", row.get("content").getAsString());
    }
}
