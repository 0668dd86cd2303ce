/*
 * Pins the relative-time texts that StringUtils' two formatters produce, the operation types and
 * category ids OperationUrlHandler gives app links by host, and SearchHistoryManager's separate
 * keyword lists per search type. Each time is now minus an offset, with about ten seconds over the
 * whole unit, so the expected bucket still holds if the clock moves during the call. A Robolectric
 * Activity serves as the handler's screen, and the tests read the intents it was asked to start to
 * see where a link led.
 */
package com.belvinia.evnenia.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.belvinia.evnenia.activity.SectionActivity;
import com.belvinia.evnenia.entity.OperationInfo;
import com.belvinia.evnenia.util.OperationUrlHandler;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.TypeUtil.OperactionType;
import com.belvinia.evnenia.util.TypeUtil.SearchHistoryType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.LinkConfig;
import app.search.history.SearchHistoryManager;

/** The time texts the lists show and the type constants the code maps hosts and stores to. */
@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {
    /**
     * Millisecond units: MIN is 60,000 and HOUR is 3,600,000, so DAY is 86,400,000.
     */
    private static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
    private final Context context = RuntimeEnvironment.getApplication();

    /** The feeds' time text: created_time comes in microseconds and is passed on divided by 1000. */
    private String feedTime(long ago) {
        // Multiplying by 1000 and then dividing by 1000 gives back the exact millisecond value.
        // Current epoch milliseconds times 1000 is near 1.7e15, far inside the long range.
        long createdMicros = (System.currentTimeMillis() - ago) * 1000;
        return StringUtils.formatRelativeTime(createdMicros / 1000, context);
    }

    private String recommendTime(long ago) {
        // formatTimeAgo takes the millisecond timestamp directly, with no microsecond step.
        return StringUtils.formatTimeAgo(System.currentTimeMillis() - ago, context);
    }

    @Test
    public void feedTimeShowsAtMostTwoUnitsAndAYearOrMoreAsTheDate() {
        assertEquals("不到1分钟前", feedTime(30_000));
        assertEquals("5分钟前", feedTime(5 * MIN + 10_000));
        // Ninety minutes keeps both the hour and the leftover thirty minutes.
        assertEquals("1小时30分钟前", feedTime(90 * MIN + 10_000));
        // With no leftover minutes, only the hour unit is shown.
        assertEquals("2小时前", feedTime(2 * HOUR + 10_000));
        assertEquals("3天5小时前", feedTime(3 * DAY + 5 * HOUR + 10_000));
        // 800 days is past a year, so the expected text is the date in the default locale. The
        // timestamp goes straight to the formatter here rather than through feedTime.
        long old = System.currentTimeMillis() - 800 * DAY;
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(old)),
                StringUtils.formatRelativeTime(old, context));
    }

    @Test
    public void recommendTimeSaysJustNowUnderAMinuteAndOneUnitAbove() {
        assertEquals("刚刚", recommendTime(20_000));
        assertEquals("刚刚", recommendTime(-MIN)); // a clock ahead of the server's
        assertEquals("7分钟前", recommendTime(7 * MIN + 10_000));
        // A day and three hours shows only the day.
        assertEquals("1天前", recommendTime(DAY + 3 * HOUR));
        // Sixty-five days is expected to show as two months.
        assertEquals("2个月前", recommendTime(65 * DAY));
        // Only the shape is pinned: a year count starting with a nonzero digit.
        assertTrue(recommendTime(1100 * DAY).matches("[1-9]\\d*年前"));
    }

    /**
     * handleOperation fills in the same object it is given, so the returned info carries the type
     * and category id the handler set.
     */
    private static OperationInfo dispatch(OperationUrlHandler handler, String url) {
        OperationInfo info = new OperationInfo();
        info.setActionUrl(url);
        handler.handleOperation(info);
        return info;
    }

    @Test
    public void operationLinksGetTheTypeTheirHostNames() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<OperationInfo> handed = new ArrayList<>();
        OperationUrlHandler handler = OperationUrlHandler.getInstance();
        // init ties the shared handler to this test's screen and to a callback that collects the
        // infos handed on.
        handler.init(screen, handed::add);

        OperationInfo topics = dispatch(handler, "evnenia://topiclist");
        assertEquals(OperactionType.TOPICLIST, topics.getOperactionType());
        assertEquals(202, topics.getCateTypeId());
        OperationInfo hot = dispatch(handler, "evnenia://hot24");
        assertEquals(OperactionType.HOT, hot.getOperactionType());
        assertEquals(201, hot.getCateTypeId());
        assertEquals(OperactionType.SHARE, dispatch(handler, "evnenia://share?title=t&link=http%3A%2F%2Fa.b").getOperactionType());
        // topiclist and hot24 reach the callback in dispatch order, and share is the third item
        // handed on.
        assertEquals(List.of(topics, hot), handed.subList(0, 2));
        assertEquals(3, handed.size());

        // a section link is a topic: its screen opens on the section's id
        OperationInfo section = dispatch(handler, "evnenia://section?sectionId=301");
        assertEquals(OperactionType.TOPIC, section.getOperactionType());
        assertEquals("301", section.getAction());
        // A section link starts SectionActivity instead of reaching the callback, so the handed
        // count stays at 3.
        assertEquals(SectionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, handed.size());

        assertNull(dispatch(handler, "evnenia://nosuchhost").getOperactionType());

        // the token and version go to the app's own pages only
        dispatch(handler, "evnenia://urlWithAccessToken?url=https://example.org/p");
        // A link outside the app's web base goes into the "url" extra unchanged.
        assertEquals("https://example.org/p", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
        dispatch(handler, "evnenia://urlWithAccessToken?url=" + LinkConfig.getWebBaseUrl() + "p");
        // A link under LinkConfig.getWebBaseUrl() gets a "?version=" query added before it is
        // opened.
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("url").contains("?version="));
    }

    @Test
    public void searchHistoryKeepsLinkAndTopicKeywordsApart() {
        // setSearchType picks which list the next addKeyword, getHistory and clearHistory act on.
        SearchHistoryManager history = SearchHistoryManager.getInstance(context);
        history.setSearchType(SearchHistoryType.LINK);
        history.addKeyword("gradle");
        history.addKeyword("kotlin");
        history.setSearchType(SearchHistoryType.SECTION);
        // The SECTION list is empty even though two LINK keywords were just added.
        assertEquals(List.of(), history.getHistory());
        history.addKeyword("Open Source");
        history.setSearchType(SearchHistoryType.LINK);
        // Newest first: "kotlin" was added after "gradle", so it comes first.
        assertEquals(List.of("kotlin", "gradle"), history.getHistory());
        // Clearing while LINK is selected leaves the SECTION keyword alone.
        history.clearHistory();
        history.setSearchType(SearchHistoryType.SECTION);
        assertEquals(List.of("Open Source"), history.getHistory());
    }
}
