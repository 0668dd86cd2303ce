/*
 * Drives the picture features end to end under Robolectric against the local AppServer: attaching
 * a picture to a comment, browsing a link's pictures in a pager, and publishing a post of several
 * pictures. pick plays the system picker. It waits for a screen to start ImagePickActivity, builds
 * that activity, answers its chooser with a ClipData of files, and hands the picker's result back
 * to the screen. Assertions check both the server's recorded state (rows looked up by field, the
 * uploads map, the request log) and what the screens show. Each test starts from setUp, which
 * resets the server and grants storage permissions before any picker runs.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.ImageBrowseActivity;
import com.belvinia.evnenia.activity.InputActivity;
import com.belvinia.evnenia.activity.PublishImageActivity;
import com.belvinia.evnenia.activity.PublishSelectActivity;
import com.belvinia.evnenia.api.SubjectApi;
import com.google.gson.JsonObject;

import app.chat.db.UserSettings;
import app.permission.ImagePickActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubserver.AppServer;

/** J7 (picture comment), J8 (browsing a link's pictures), J18 (picture post). */
@RunWith(RobolectricTestRunner.class)
public class ImagesJobTest {
    /**
     * Replaced in every setUp by TestServer.reset; tests read its state tables, its uploads map
     * and its request log.
     */
    private AppServer server;

    @Before
    public void setUp() {
        // User settings are prepared and the server reset before each test, so no login, upload or
        // row carries over from an earlier test.
        UserSettings.Companion.getInstance().initPreferences();
        server = TestServer.reset();
        // Both storage permissions are granted for the whole test, since the picker flows work
        // with local files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A small picture file of the given format ("png", "gif", "jpg"). */
    static File picture(String format) throws Exception {
        // createTempFile gives a unique name ending in the format's extension, for example
        // pic123.png.
        File f = File.createTempFile("pic", "." + format);
        // A 40 by 30 black RGB image is written in the named format, so the file's encoding
        // matches its extension; the GIF test relies on this to be refused.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), format, f);
        return f;
    }

    /** Chooses the files in the picker the screen opened (the system picker answering) and hands its result back. */
    static void pick(Activity screen, File... files) {
        // A one-element array lets the await lambda record the match, because a captured local
        // cannot be reassigned inside a lambda.
        ShadowActivity.IntentForResult[] opened = {null};
        TestServer.await(() -> {
            // Each poll takes the next started-for-result request off the screen's queue, so any
            // request that is not the picker is dropped, and polling stops at the first picker
            // request.
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            if (next != null && ImagePickActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                opened[0] = next;
            }
            return opened[0] != null;
        });
        ShadowActivity.IntentForResult open = opened[0];
        // The picker is built from the exact intent the screen sent, and setup runs it through its
        // start, where it asks the system chooser for a result.
        Activity picker = Robolectric.buildActivity(ImagePickActivity.class, open.intent).setup().get();
        // That chooser request is kept so the answer below can be matched to it.
        ShadowActivity.IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        Intent chosen = new Intent();
        // The first file makes the clip and the rest are added as items, so two files give a clip
        // of two URIs. At least one file must be passed, since files[0] is read unchecked.
        ClipData clip = ClipData.newRawUri(null, Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        chosen.setClipData(clip);
        // RESULT_OK with the clip answers the chooser's own request, so the picker handles it as a
        // real pick.
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, chosen);
        // The picker's result code and intent are only read once it is finishing.
        TestServer.await(picker::isFinishing);
        // The picker's result goes back to the opening screen under the intent that screen
        // started, completing the round trip the system would make.
        shadowOf(screen).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the item at position in the list of a dialog. */
    static void choose(Dialog dialog, int position) {
        // The first AdapterView found depth first under the dialog's decor view is taken as its
        // list.
        AdapterView<?> list = find(dialog.getWindow().getDecorView(), AdapterView.class);
        PostsUi.layout(list);
        // The position is passed as both the row position and the row id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Searches depth first, checking the view before its children, so the first match in child
     * order wins; null when nothing in the tree is of that type.
     */
    @SuppressWarnings("unchecked")
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The comment input as the comment page's bottom bar opens it. */
    private InputActivity input(CommentActivity comments) {
        // Tapping the comment count starts the input screen, and the intent it started is read
        // back to build that screen.
        comments.findViewById(R.id.ivCommentNum).performClick();
        Intent started = shadowOf(comments).getNextStartedActivity();
        return PostsUi.onTop(Robolectric.buildActivity(InputActivity.class, started).setup().get());
    }

    private CommentActivity comments(long linkId) throws Exception {
        // The current link is set from the server's row for linkId before the comment page is
        // built.
        EvneNiaApp.currentLink = PostsUi.link(server, linkId);
        Intent intent = new Intent(EvneNiaApp.appContext, CommentActivity.class);
        intent.putExtra("fromPage", "feed");
        intent.putExtra("isComment", true);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // Waits until the page has started no further screen and the server has logged a comment
        // tree request; each poll consumes one started activity.
        TestServer.await(() -> shadowOf(comments).getNextStartedActivity() == null
                && server.log.stream().anyMatch(l -> l.contains("comments_tree.json")));
        return comments;
    }

    @Test
    public void pictureCommentIsUploadedAndShownInTheTree() throws Exception {
        TestServer.login("alice", "alice123");
        CommentActivity comments = comments(101);
        InputActivity input = input(comments);
        input.findViewById(R.id.camera).performClick();
        pick(input, picture("png"));
        ((TextView) input.findViewById(R.id.input_content)).setText("Seen from the pier");
        input.findViewById(R.id.send).performClick();
        // With a picture and text the input closes at once on send.
        assertTrue(input.isFinishing());
        Intent result = shadowOf(input).getResultIntent();
        // The result carries the local path of the attached picture.
        assertNotNull(result.getStringExtra("imgCommentPath"));
        // The input's result is delivered to the comment page as if the input had returned, after
        // which the upload and the comment are expected on the server.
        shadowOf(comments).receiveResult(new Intent(comments, InputActivity.class), shadowOf(input).getResultCode(), result);

        TestServer.await(() -> server.state.find("comments", "content", "Seen from the pier") != null);
        String url = server.state.find("comments", "content", "Seen from the pier").get("pictureUrl").getAsString();
        assertEquals(1, server.state.uploads.size());
        // The comment's picture URL must end with the one upload key, which ties the comment to
        // the uploaded file.
        assertTrue(url, url.endsWith(server.state.uploads.keySet().iterator().next()));
        TestServer.await(() -> PostsUi.text(comments.findViewById(R.id.commentList), "Seen from the pier") != null);
        View row = PostsUi.rowOf(PostsUi.text(comments.findViewById(R.id.commentList), "Seen from the pier"));
        // The row that shows the comment text also shows the large picture view.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivBigPic).getVisibility());
    }

    @Test
    public void gifIsNotTakenForAComment() throws Exception {
        TestServer.login("bob", "bob12345");
        InputActivity input = input(comments(102));
        input.findViewById(R.id.camera).performClick();
        pick(input, picture("gif"));
        // A GIF pick is refused with the gif_not_support toast, and nothing is attached.
        TestServer.await(() -> input.getString(R.string.gif_not_support).equals(PostsUi.toast()));
        // Nothing attached and nothing typed: sending still asks for content.
        input.findViewById(R.id.send).performClick();
        assertEquals(input.getString(R.string.input_content), PostsUi.toast());
        assertFalse(input.isFinishing());
    }

    @Test
    public void browsingSwipesThroughALinksPictures() throws Exception {
        // Two pictures are put straight into the server's uploads so their URLs answer without an
        // upload flow.
        server.state.uploads.put("uploads/a.png", Files.readAllBytes(picture("png").toPath()));
        server.state.uploads.put("uploads/b.png", Files.readAllBytes(picture("png").toPath()));
        ArrayList<String> pics = new ArrayList<>(Arrays.asList(server.baseUrl() + "uploads/a.png", server.baseUrl() + "uploads/b.png"));
        Intent intent = new Intent(EvneNiaApp.appContext, ImageBrowseActivity.class);
        intent.putStringArrayListExtra("pics", pics);
        // The same list is passed as both the pictures and the s_pics extra.
        intent.putStringArrayListExtra("s_pics", pics);
        ImageBrowseActivity browse = Robolectric.buildActivity(ImageBrowseActivity.class, intent).setup().get();
        ViewPager pager = browse.findViewById(R.id.tabContent);
        // The pager has one page per picture.
        assertEquals(2, pager.getAdapter().getCount());
        // Waits until the second picture has been requested from the server.
        TestServer.await(() -> server.log.stream().anyMatch(l -> l.contains("uploads/b.png")));
        pager.setCurrentItem(1);
        PostsUi.layout(pager);
        // After moving to the second page and laying it out, waits until the first ImageView in
        // the pager's tree holds a drawable.
        TestServer.await(() -> ((ImageView) find(pager, ImageView.class)).getDrawable() != null);

        // Long press → the sheet; "share picture" opens the picture share menu.
        browse.onLongPress(null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        choose(sheet, 1);
        // The share menu is the dialog.ShareDialog that is now the latest dialog, and it is
        // showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof dialog.ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void browsingWithoutPicturesCloses() {
        ImageBrowseActivity browse = Robolectric.buildActivity(ImageBrowseActivity.class,
                new Intent(EvneNiaApp.appContext, ImageBrowseActivity.class)).setup().get();
        // With no pics extra the browser finishes as soon as it is set up.
        assertTrue(browse.isFinishing());
    }

    /** The picture publisher as the publish menu's picture choice opens it, its picker answered with the files. */
    private PublishImageActivity publisher(File... files) {
        new SubjectApi(EvneNiaApp.appContext).initSubjects(); // as the splash screen does at the app's start
        TestServer.login("alice", "alice123");
        Activity menu = Robolectric.buildActivity(PublishSelectActivity.class,
                new Intent(EvneNiaApp.appContext, PublishSelectActivity.class)).setup().get();
        // The menu's picture choice must start PublishImageActivity, and the screen is built from
        // that started intent.
        menu.findViewById(R.id.pub_pic).performClick();
        Intent start = shadowOf(menu).getNextStartedActivity();
        assertEquals(PublishImageActivity.class.getName(), start.getComponent().getClassName());
        PublishImageActivity screen = PostsUi.onTop(Robolectric.buildActivity(PublishImageActivity.class, start).setup().get());
        // With no files the picker request is left unanswered, which is what the blank-post test
        // needs.
        if (files.length > 0) {
            pick(screen, files);
        }
        return screen;
    }

    @Test
    public void picturePostNeedsAPicture() {
        PublishImageActivity screen = publisher();
        ((TextView) screen.findViewById(R.id.et_title)).setText("Nothing to see");
        screen.findViewById(R.id.btn_publish).performClick();
        // Publishing with a title but no picture is refused with the publish_image_blank toast,
        // and no link row with that title reaches the server.
        assertEquals(screen.getString(R.string.publish_image_blank), PostsUi.toast());
        assertTrue(server.state.find("links", "title", "Nothing to see") == null);
    }

    /** Taps the nearest tappable view that shows the text. */
    private static void tapRow(View root, String text) {
        // The text must be shown under root, and one of its ancestors must take clicks, for the
        // climb to end on a tappable view.
        View v = PostsUi.text(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    @Test
    public void picturePostIsUploadedPublishedAndOpens() throws Exception {
        // One PNG and one JPEG are picked, giving two rows, each with its own description field.
        PublishImageActivity screen = publisher(picture("png"), picture("jpg"));
        RecyclerView rows = screen.findViewById(R.id.publish_link_adapter);
        PostsUi.layout(rows);
        assertEquals(2, rows.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) { // a description is taken while its field has the focus
            EditText desc = find(rows.getChildAt(i), EditText.class);
            assertTrue(desc.requestFocus());
            desc.setText(i == 0 ? "First light" : "Last boat");
        }
        ((TextView) screen.findViewById(R.id.et_title)).setText("A day at the harbour");
        screen.findViewById(R.id.title).performClick(); // the channel button opens the channels
        // The channel quoted here is tapped through the nearest clickable ancestor of its text,
        // under the view with id add.
        tapRow(screen.findViewById(R.id.add), "新闻");
        screen.findViewById(R.id.set_title_topyic).performClick(); // the topic button opens the topics
        View topics = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The topic list fills in after it loads, so the test waits for the topic text.
        TestServer.await(() -> PostsUi.text(topics, "Open Source") != null);
        PostsUi.rowOf(PostsUi.text(topics, "Open Source")).findViewById(R.id.tag_layout).performClick();
        screen.findViewById(R.id.btn_publish).performClick();

        // The screen finishes once publishing succeeds, and the success toast is checked after
        // that.
        TestServer.await(screen::isFinishing);
        assertEquals(screen.getString(R.string.publish_success), PostsUi.toast());
        JsonObject row = server.state.find("links", "title", "A day at the harbour");
        // Both files are uploaded, and the link row lists two pictures with descriptions in row
        // order.
        assertEquals(2, server.state.uploads.size());
        assertEquals(2, row.getAsJsonArray("multigraphList").size());
        assertEquals("First light", row.getAsJsonArray("multigraphDescList").get(0).getAsString());
        // The chosen channel is stored as the integer subject_id 1, and the topic as the string
        // topicId "1".
        assertEquals(1, row.get("subject_id").getAsInt());
        assertEquals("1", row.get("topicId").getAsString());
        // After publishing, the screen opens the new post's comment page, which must show its
        // title and the chosen channel.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        CommentActivity post = Robolectric.buildActivity(CommentActivity.class, next).setup().get();
        TestServer.await(() -> PostsUi.text(post.getWindow().getDecorView(), "A day at the harbour") != null);
        assertNotNull(PostsUi.text(post.getWindow().getDecorView(), "新闻")); // the channel chosen
    }
}
