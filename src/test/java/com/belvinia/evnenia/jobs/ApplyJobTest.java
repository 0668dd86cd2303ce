/*
 * Drives the membership application end to end under Robolectric against the stub server. The
 * notice screen's countdown is waited out and the notice is tapped through to the quiz, which must
 * arrive as the next started activity. The quiz's submit view has to stay unclickable, and send
 * nothing, while one question is unanswered. Once the free-text answer is typed, submitting stores
 * an application under the logged-in jid and shows the success toast.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.ApplyNoticeActivity;
import com.belvinia.evnenia.activity.ApplyQuestionActivity;
import com.google.gson.JsonObject;

import app.chat.db.UserSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppServer;

/** J32: the membership application: rules behind a countdown, then the quiz from the server. */
@RunWith(RobolectricTestRunner.class)
public class ApplyJobTest {
    /**
     * Fresh stub server from TestServer.reset; its log shows which requests arrived, and its state
     * holds the stored rows.
     */
    private AppServer server;

    @Before
    public void setUp() {
        UserSettings.Companion.getInstance().initPreferences();
        // Reset comes before login, so every test starts from the same seeded data with the same
        // account signed in.
        server = TestServer.reset();
        TestServer.login("alice", "alice123");
    }

    @Test
    public void theQuizIsAnsweredAndSubmittedOnlyWhenComplete() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ApplyNoticeActivity.class);
        ApplyNoticeActivity notice = Robolectric.buildActivity(ApplyNoticeActivity.class, start).setup().get();
        // Advances the paused main looper's clock by 11 seconds, running every callback due in
        // that span, so the countdown ends without real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        notice.findViewById(R.id.notice_text).performClick();
        // The quiz is started asynchronously, so await polls the condition; peek leaves the intent
        // queued for the next line to take.
        TestServer.await(() -> shadowOf(notice).peekNextStartedActivity() != null);
        Intent next = shadowOf(notice).getNextStartedActivity();
        assertEquals(ApplyQuestionActivity.class.getName(), next.getComponent().getClassName());
        ApplyQuestionActivity quiz = Robolectric.buildActivity(ApplyQuestionActivity.class, next).setup().get();
        // Lets the posted work after setup run so the quiz's question views exist before they are
        // collected.
        ShadowLooper.idleMainLooper();
        View root = quiz.getWindow().getDecorView();
        View submit = quiz.findViewById(R.id.tv_reference);

        List<CheckBox> boxes = new ArrayList<>();
        // Gathers every CheckBox under the decor view, so the count covers all options on screen.
        MessageHubJobTest.collect(root, CheckBox.class, boxes);
        assertEquals(4, boxes.size());
        // an option's row takes the tap
        ((View) boxes.get(1).getParent()).performClick();
        ((View) boxes.get(2).getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(boxes.get(1).isChecked());
        // Mistake: one question still open, so submitting stays off.
        assertFalse(submit.isClickable());
        ChatJobTest.tap(submit, 1, 1); // a real tap, which a view that isn't clickable ignores
        ShadowLooper.idleMainLooper();
        // The server log holding no submit path proves the ignored tap sent no request.
        assertFalse(server.log.toString().contains("perDayCommentCountApply/submit"));

        List<EditText> texts = new ArrayList<>();
        MessageHubJobTest.collect(root, EditText.class, texts);
        // Hidden EditTexts are dropped so the single remaining one is the open free-text question.
        texts.removeIf(t -> !t.isShown());
        assertEquals(1, texts.size());
        texts.get(0).setText("I answer questions in depth");
        // Setting text alone turns submit clickable, so the quiz reacts to text changes, not only
        // to option taps.
        assertTrue(submit.isClickable());
        submit.performClick();
        // The quiz finishes only after submitting, so waiting on isFinishing also waits for the
        // request.
        TestServer.await(quiz::isFinishing);
        JsonObject application = server.state.table("applications").get(0).getAsJsonObject();
        // 10001 is the jid the logged-in account sends as in ChatJobTest, tying the application to
        // it.
        assertEquals("10001", application.get("jid").getAsString());
        assertEquals(quiz.getString(R.string.community_apply_successed), WalletJobTest.toast());
    }
}
