/*
 * Drives a link's comment screen through Robolectric against the AppServer that TestServer resets
 * before each test. The screen is opened from the link's row in the home feed, then the tests read
 * the comment tree, vote, write a comment and a reply through InputActivity, and delete one's own
 * comment. Each test logs in (or stays logged out) and waits with TestServer.await for text the
 * server serves before it acts. Checks cover both the views and the server's state tables. write
 * must come right after a click that started InputActivity, because it reads the comment screen's
 * next started activity.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.InputActivity;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.frament.MainLinkFragment;
import com.belvinia.evnenia.view.dialog.LoginDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** J7: a link's comments — the tree, votes, writing a comment and a reply, deleting one's own. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobTest {
    /**
     * Reset server whose state tables let a test check what a request stored, such as a comment's
     * ups or parent_id.
     */
    private AppServer server;

    @Before
    public void setUp() {
        // Sets up the app state from UserScreens.freshInstall before the server is reset, so no
        // test sees an earlier test's login or comments.
        UserScreens.freshInstall();
        server = TestServer.reset();
    }

    /** Opens the link's comments with the comment button of its row in the home feed. */
    private CommentActivity open(int linkId) throws Exception {
        MainActivity main = UserScreens.main();
        // Taps the comment icon of the feed row for linkId; Robolectric does not launch the
        // started activity, so the queued intent is read back below.
        Screens.tap(Screens.row(Screens.fragment(main, MainLinkFragment.class).requireView().findViewById(R.id.recycler_view), linkId)
                .findViewById(R.id.ivCommentNum));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        // The tap also sets EvneNiaApp.currentLink, so the id is checked before the comment screen
        // is built from the same intent.
        assertEquals(linkId, EvneNiaApp.currentLink.getId());
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    /** Types into the input screen the activity started and sends it back, as the user does. */
    private void write(CommentActivity comments, String text) {
        // Needs a preceding click that started InputActivity; otherwise the next started intent is
        // null or of another class and the test fails here.
        Intent started = shadowOf(comments).getNextStartedActivity();
        assertEquals(InputActivity.class.getName(), started.getComponent().getClassName());
        InputActivity input = Robolectric.buildActivity(InputActivity.class, started).setup().get();
        ((TextView) input.findViewById(R.id.input_content)).setText(text);
        input.findViewById(R.id.send).performClick();
        // A finishing input screen shows the text was accepted; an empty text keeps it open, as
        // sendingNothingAsksForContent shows.
        assertTrue(input.isFinishing());
        // Robolectric delivers no activity results on its own, so the input's result code and
        // intent are handed to the comment screen here.
        shadowOf(comments).receiveResult(started, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    @Test
    public void commentTreeVoteWriteReplyAndDelete() throws Exception {
        TestServer.login("alice", "alice123");
        CommentActivity comments = open(101);
        // Waiting for the reply's text means the tree has loaded, so the top-level comment can
        // then be checked without waiting.
        TestServer.await(() -> PostsUi.text(comments.findViewById(R.id.commentList), "Same here.") != null);
        assertNotNull(PostsUi.text(comments.findViewById(R.id.commentList), "Builds got twice as fast for me."));
        // the list under the title bar, above a bottom bar of one row
        assertTrue(comments.findViewById(R.id.title).getBottom() <= comments.findViewById(R.id.commentList).getTop());
        // The comment icon and the checkbox share a top edge, which shows the bottom bar lays them
        // out in one row.
        assertEquals(comments.findViewById(R.id.ivCommentNum).getTop(), comments.findViewById(R.id.checkbox).getTop());

        // Up-vote carol's reply: the count on the row and on the stand-in go to 1.
        TextView reply = PostsUi.text(comments.findViewById(R.id.commentList), "Same here.");
        PostsUi.rowOf(reply).findViewById(R.id.vote_up).performClick();
        // Waits on the server row of comment 5002 first, then on the view, since the vote is sent
        // and shown asynchronously.
        TestServer.await(() -> server.state.find("comments", "id", 5002).get("ups").getAsInt() == 1);
        // The row is looked up again from the list instead of reusing reply, because the list may
        // rebind its rows after the vote.
        TestServer.await(() -> "1".equals(((TextView) PostsUi.rowOf(PostsUi.text(comments.findViewById(R.id.commentList), "Same here."))
                .findViewById(R.id.up)).getText().toString()));

        // A new comment from the bottom bar, then a reply to carol's comment.
        comments.findViewById(R.id.ivCommentNum).performClick();
        write(comments, "Nice release notes");
        TestServer.await(() -> PostsUi.text(comments.findViewById(R.id.commentList), "Nice release notes") != null);
        // Tapping another user's comment starts input for a reply to it; its parent_id of 5002 is
        // checked on the server afterwards.
        PostsUi.text(comments.findViewById(R.id.commentList), "Same here.").performClick();
        write(comments, "Agreed with carol");
        TestServer.await(() -> PostsUi.text(comments.findViewById(R.id.commentList), "Agreed with carol") != null);
        assertEquals(5002, server.state.find("comments", "content", "Agreed with carol").get("parent_id").getAsInt());

        // Delete one's own comment: tap it, choose delete; it leaves the tree.
        PostsUi.text(comments.findViewById(R.id.commentList), "Nice release notes").performClick();
        // Tapping one's own comment shows a menu dialog, and item index 1 is the one this test
        // picks to delete it.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(1);
        TestServer.await(() -> PostsUi.text(comments.findViewById(R.id.commentList), "Nice release notes") == null);
        // The reply written earlier stays, so deleting removes only the comment that was tapped.
        assertNotNull(PostsUi.text(comments.findViewById(R.id.commentList), "Agreed with carol"));
    }

    @Test
    public void deletingOnesOwnCommentOnALinkWithNoTopic() throws Exception {
        TestServer.login("bob", "bob12345");
        CommentActivity comments = open(102);
        TestServer.await(() -> PostsUi.text(comments.findViewById(R.id.commentList), "Finally near my home.") != null);
        PostsUi.text(comments.findViewById(R.id.commentList), "Finally near my home.").performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        TestServer.await(() -> PostsUi.text(comments.findViewById(R.id.commentList), "Finally near my home.") == null);
        // Beyond leaving the list, comment 5003 must be gone from the server's comments table.
        assertNull(server.state.find("comments", "id", 5003));
    }

    @Test
    public void sendingNothingAsksForContent() throws Exception {
        TestServer.login("bob", "bob12345");
        CommentActivity comments = open(102);
        TestServer.await(() -> PostsUi.text(comments.findViewById(R.id.commentList), "Finally near my home.") != null);
        comments.findViewById(R.id.ivCommentNum).performClick();
        Intent started = shadowOf(comments).getNextStartedActivity();
        InputActivity input = PostsUi.onTop(Robolectric.buildActivity(InputActivity.class, started).setup().get());
        // Sending with the content field untouched shows the input_content prompt as a toast and
        // leaves InputActivity open.
        input.findViewById(R.id.send).performClick();
        assertEquals(input.getString(R.string.input_content), PostsUi.toast());
        assertTrue(!input.isFinishing());
    }

    @Test
    public void loggedOutWritingOpensTheLoginDialog() throws Exception {
        CommentActivity comments = open(101);
        TestServer.await(() -> PostsUi.text(comments.findViewById(R.id.commentList), "Same here.") != null);
        comments.findViewById(R.id.ivCommentNum).performClick();
        // Logged out, the click starts no activity; a LoginDialog fragment is added instead,
        // awaited because it may appear after the click returns.
        assertNull(shadowOf(comments).getNextStartedActivity());
        TestServer.await(() -> comments.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LoginDialog));
    }
}
