/*
 * Drives custom views on a fresh AppCompatActivity: XCRichEditor's item list, CardTransformer
 * after a jump, CTSwipeRefreshLayout's pull thresholds, and ListLoopView's confirm tap. Touches
 * are synthesized MotionEvents dispatched straight to the view. The main looper is idled so that
 * posted layout and animation callbacks run before the assertions. showList sets the refreshLayout
 * and list fields that pull and the refresh tests use, so it must run before pull.
 */
package com.belvinia.evnenia.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.ListLoopView;
import com.belvinia.evnenia.view.related.CardTransformer;
import com.belvinia.evnenia.view.section.EditItem;
import com.belvinia.evnenia.view.section.XCRichEditor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The topic post's rich editor and the lists' pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // Rebuilt before each test, so views from one test never share a screen with another's.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** An image as the topic-post screen adds it from the picker's result. */
    private static EditItem picked(String path) {
        EditItem item = new EditItem();
        // Type 1 marks an image; texts() prints any non-zero type by its path and type 0 by its
        // content.
        item.setType(1);
        item.setPath(path);
        item.setContent(path);
        return item;
    }

    private static String texts(List<EditItem> body) {
        StringBuilder sb = new StringBuilder();
        for (EditItem item : body) {
            // Text prints in brackets and images in angle brackets, so a text "Before " followed
            // by one image reads "[Before ]</sdcard/one.jpg>".
            sb.append(item.getType() == 0 ? "[" + item.getContent() + "]" : "<" + item.getPath() + ">");
        }
        return sb.toString();
    }

    @Test
    public void richEditorGivesBackTextAndImagesInTheOrderWritten() {
        XCRichEditor editor = new XCRichEditor(activity);
        activity.setContentView(editor);
        EditText first = (EditText) editor.getChildAt(0);
        first.setText("Before after");
        first.requestFocus();
        // A cursor at 7 splits "Before after" into "Before " and "after", and addItems puts the
        // images between the two parts.
        first.setSelection(7);
        EditItem one = picked("/sdcard/one.jpg");
        EditItem two = picked("/sdcard/two.jpg");
        editor.addItems(Arrays.asList(one, two));

        List<EditItem> body = editor.getmDatas();
        assertEquals("[Before ]</sdcard/one.jpg></sdcard/two.jpg>[after]", texts(body));
        assertEquals(2, editor.getImageSize());
        // the uploader sets each image's url on the items it was given; the post is read again after
        assertSame(one, body.get(1));
        one.setUrl("http://img/1.jpg");
        two.setUrl("http://img/2.jpg");
        assertEquals("Before ![](http://img/1.jpg)![](http://img/2.jpg)after", StringUtils.toMarkdown(editor.getmDatas()));

        // the first image's close button takes it out; backspace at the start of "after" the second
        ((ViewGroup) editor.getChildAt(1)).getChildAt(1).performClick();
        assertEquals("[Before ]</sdcard/two.jpg>[after]", texts(editor.getmDatas()));
        EditText last = (EditText) editor.getChildAt(editor.getChildCount() - 1);
        last.requestFocus();
        last.setSelection(0);
        // Delete at offset 0 of the last text removes the image before it and joins the two texts
        // with a newline.
        last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("[Before \nafter]", texts(editor.getmDatas()));
        assertEquals(0, editor.getImageSize());
    }

    @Test
    public void aRelatedCardJumpedToTheFrontIsShownFullSize() {
        FrameLayout card = new FrameLayout(activity);
        ImageView avatar = new ImageView(activity);
        avatar.setId(R.id.avatar);
        card.addView(avatar);
        // Gives the card a real size before it is transformed.
        card.layout(0, 0, 1000, 400);
        CardTransformer transformer = new CardTransformer(27);
        // The transformer first shrinks and fades the card, so the next asserts show that position
        // 0 fully resets scale and alpha rather than keeping the earlier values.
        transformer.transformPage(card, 2f); // last card of a 3-deep stack: shrunk and faded out
        transformer.transformPage(card, 0f); // setCurrentItem without scrolling puts it in front
        assertEquals(1f, card.getScaleX(), 0f);
        assertEquals(1f, card.getScaleY(), 0f);
        assertEquals(1f, card.getAlpha(), 0f);
    }

    private CTSwipeRefreshLayout refreshLayout;
    private ListView list;

    private void showList() {
        refreshLayout = new CTSwipeRefreshLayout(activity);
        list = new ListView(activity);
        List<String> rows = new ArrayList<>();
        // Sixty rows make the list taller than the screen, which the scrolled-down case at the end
        // of the refresh test needs.
        for (int i = 0; i < 60; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        refreshLayout.addView(list);
        activity.setContentView(refreshLayout);
        // Lets the list lay out before any touch arrives.
        ShadowLooper.idleMainLooper();
    }

    /** A finger put on the list and drawn down by dp, then lifted. */
    private void pull(float dp) {
        // Converts dp to pixels. The finger starts at (50dp, 40dp) and moves in ten equal steps 10
        // ms apart; at density 1, pull(100) moves 10 px a step and lifts at y 140.
        float density = activity.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        float x = 50 * density, y = 40 * density;
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dp * density * i / 10, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dp * density, 0));
        // Runs what the lift posted, such as the refresh start or the spring back, before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pullingTheListDownFarEnoughCallsTheRefreshListenerOnce() {
        showList();
        int[] refreshes = {0};
        refreshLayout.setOnRefreshListener(() -> refreshes[0]++);

        // With these assertions, the trigger lies somewhere between 100 and 220 dp of pull.
        pull(100); // let go short of the trigger
        assertEquals(0, refreshes[0]);
        assertFalse(refreshLayout.isRefreshing());
        pull(220);
        assertEquals(1, refreshes[0]);
        assertTrue(refreshLayout.isRefreshing());
        // A pull while already refreshing does not call the listener again.
        pull(220); // already refreshing
        assertEquals(1, refreshes[0]);
        refreshLayout.stopRefresh();
        assertFalse(refreshLayout.isRefreshing());

        // a list scrolled down scrolls back instead of refreshing
        list.setSelection(30);
        ShadowLooper.idleMainLooper();
        pull(220);
        assertEquals(1, refreshes[0]);
    }

    @Test
    public void pullingPastTwiceTheTriggerStartsTheHomeFeedsLongRefresh() {
        showList();
        int[] refreshes = {0};
        List<String> longEvents = new ArrayList<>();
        refreshLayout.setOnRefreshListener(() -> refreshes[0]++);
        refreshLayout.setLongRefreshEnable(true);
        refreshLayout.setOnLongRefreshListener(new CTSwipeRefreshLayout.LongRefreshListener() {
            @Override
            public void onLongRefresh() {
                longEvents.add("start");
            }

            @Override
            public void onLongRefreshFinished() {
                longEvents.add("finished");
            }
        });

        // 330 dp is past twice the trigger, so only the long listener's start fires; the ordinary
        // listener stays at 0.
        pull(330);
        assertEquals(List.of("start"), longEvents);
        assertEquals(0, refreshes[0]);
        // Advances the clock 700 ms so that the long refresh's finish callback runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(List.of("start", "finished"), longEvents);

        // Clears the refreshing state so the next pull can trigger again.
        refreshLayout.stopRefresh();
        pull(220); // past the trigger only: an ordinary refresh
        assertEquals(1, refreshes[0]);
        assertEquals(2, longEvents.size());
    }

    @Test
    public void tappingConfirmOnTheDistrictWheelWithNoDistrictsConfirmsNothing() {
        // No districts are ever given to the wheel.
        ListLoopView wheel = new ListLoopView(activity, null);
        activity.setContentView(wheel);
        ShadowLooper.idleMainLooper();
        // Draws the wheel once at its laid-out size, as a screen would before the first touch.
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
        int[] confirms = {0};
        wheel.setLoopViewOnClistener(district -> confirms[0]++);
        // the "确定" area: up to 12dp from the right edge, six to eight units above the centre
        float density = activity.getResources().getDisplayMetrics().density;
        // For a 700 by 1400 wheel, unit is min(350, 700) / 7 = 50, so the tap lands 350 px above
        // the 700 px centre, at y 350.
        int unit = Math.min(wheel.getWidth() / 2, wheel.getHeight() / 2) / 7;
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, so a tap on the confirm area must already be handled on the
        // down event.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                wheel.getWidth() - 18 * density, wheel.getHeight() / 2f - 7 * unit, 0));
        // With no districts, the tap does not call the listener.
        assertEquals(0, confirms[0]);
    }
}
