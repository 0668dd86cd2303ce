/*
 * Turns app actions, page views, link interactions, account changes and crashes into tracker
 * events, and every queued one passes through track. Most public methods are aliases that funnel
 * into a few builders: logEvent for id, label and value events, logPage for page views, and the
 * link methods, which call TrackerEvent's builders. logPage is the only method here that calls
 * PageTracker.setSource, while the link methods read PageTracker.currentPage() as their source.
 * The lifecycle hooks queue nothing: they only write debug lines or hand resume and pause to
 * AnalyticsUtils.
 */
package app.analytics;

import android.app.Activity;
import android.text.TextUtils;

import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.util.AnalyticsUtils;

import java.util.ArrayList;

import app.chat.db.UserSettings;
import app.logging.Logger;
import app.tracker.Event;
import app.tracker.EventQueue;
import app.tracker.PageTracker;
import app.tracker.TrackerEvent;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The app's event and page logging. Every event goes into the tracker queue (EventQueue), which
 * uploads it on its next flush. Link events use TrackerEvent's builders; other events are a
 * TrackerEvent tagged with the event id, whose content holds the label and the time.
 * Nothing is queued before the privacy notice is read.
 */
public abstract class EventLogger {

    private static final String TAG = "EventLogger";

    // Tags of events that TrackerEvent has no builder for.
    private static final String TAG_PAGE = "page";
    /**
     * Event ids for the up vote, account and crash events; TAG_UP goes to
     * TrackerEvent.buildLinkEvent, the others are passed to logEvent as plain ids.
     */
    private static final String TAG_UP = "linkUp";
    private static final String TAG_LOGIN = "login";
    private static final String TAG_LOGOUT = "logout";
    private static final String TAG_REGISTER = "register";
    private static final String TAG_PASSWORD_RESET = "passwordReset";
    private static final String TAG_CRASH = "crash";

    // ---- the queue ----

    public static void track(Event event) {
        // Both checks come before the queue is touched, and nothing is buffered for later, so an
        // event fired before the privacy notice is read is simply dropped.
        if (event == null || !UserSettings.Companion.getInstance().isPrivacyReaded()) {
            return;
        }
        EventQueue.getInstance().enqueue(event);
    }

    /**
     * log and report are plain aliases of track.
     */
    public static void log(Event event) {
        track(event);
    }

    public static void report(Event event) {
        track(event);
    }

    // ---- named events ----

    public static void logEvent(String eventId) {
        // With no label, only the time pair is sent.
        logEvent(eventId, null);
    }

    public static void logEvent(String eventId, String label) {
        Logger.debug(TAG, eventId + " " + label);
        // Pairs go in the order label (only when not null), then time in milliseconds since the
        // epoch; e.g. logEvent("open", null) yields just a time pair.
        ArrayList<NameValuePair> params = new ArrayList<>();
        if (label != null) {
            params.add(new BasicNameValuePair("label", label));
        }
        params.add(new BasicNameValuePair("time", String.valueOf(System.currentTimeMillis())));
        track(new TrackerEvent(eventId, params));
    }

    /**
     * An event whose label is a name and whose value is, e.g., an item id.
     */
    public static void logEvent(String eventId, String label, String value) {
        Logger.debug(TAG, eventId + " " + label + " " + value);
        // Unlike the two-argument form, label and value are added even when null, so this event
        // always carries exactly three pairs.
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("label", label));
        params.add(new BasicNameValuePair("value", value));
        params.add(new BasicNameValuePair("time", String.valueOf(System.currentTimeMillis())));
        track(new TrackerEvent(eventId, params));
    }

    public static void onEvent(String eventId) {
        logEvent(eventId);
    }

    public static void onEvent(String eventId, String label) {
        logEvent(eventId, label);
    }

    public static void trackEvent(String eventId) {
        logEvent(eventId);
    }

    public static void trackEvent(String eventId, String label, String value) {
        logEvent(eventId, label, value);
    }

    public static void logEventWithLabel(String eventId, String label) {
        logEvent(eventId, label);
    }

    /**
     * The value is sent under the label key, just as logEventWithLabel and logEventWithParam send
     * theirs.
     */
    public static void logEventWithValue(String eventId, String value) {
        logEvent(eventId, value);
    }

    public static void logEventWithParam(String eventId, String param) {
        logEvent(eventId, param);
    }

    public static void logLabel(String eventId, String label) {
        logEvent(eventId, label);
    }

    public static void logImpression(String eventId) {
        logEvent(eventId);
    }

    public static void reportAction(String contentType, String label, String contentId) {
        // A null or empty contentType falls back to the id "action", and contentId travels as the
        // value; e.g. reportAction("", "like", "42") queues event action with label like and value
        // 42.
        logEvent(TextUtils.isEmpty(contentType) ? "action" : contentType, label, contentId);
    }

    /**
     * A list pull: the named event with its label, and the tracker's pull event of that type.
     */
    public static void log(String eventId, String label, String type) {
        // Queues two events in order: the named event with its label, then TrackerEvent's pull
        // event for type.
        logEvent(eventId, label);
        track(new TrackerEvent().trackPull(type));
    }

    // ---- pages: a page shown makes its code the tracker source ----

    public static void log(String pageCode) {
        logPage(pageCode, null);
    }

    public static void log(String pageCode, String pageName) {
        logPage(pageCode, pageName);
    }

    public static void logPage(String pageCode) {
        logPage(pageCode, null);
    }

    public static void logPage(String pageCode, String pageName) {
        // Only a non-empty code replaces the tracker source; an empty or null code keeps the
        // previous source but still queues a page event with that type.
        if (!TextUtils.isEmpty(pageCode)) {
            PageTracker.setSource(pageCode);
        }
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("type", pageCode));
        if (pageName != null) {
            params.add(new BasicNameValuePair("name", pageName));
        }
        params.add(new BasicNameValuePair("time", String.valueOf(System.currentTimeMillis())));
        track(new TrackerEvent(TAG_PAGE, params));
    }

    public static void logPageShow(String pageCode, String pageName) {
        logPage(pageCode, pageName);
    }

    public static void logPageView(String pageCode, String pageName) {
        logPage(pageCode, pageName);
    }

    public static void logSource(String pageCode) {
        logPage(pageCode, null);
    }

    public static String getTrackerSource() {
        // Gives the same PageTracker value that the link methods pass as their source.
        return PageTracker.currentPage();
    }

    // ---- link events ----

    /**
     * A link opened from a list, its detail or its image.
     */
    public static void logLinkEvent(String action, Link link, String fromPage) {
        // A null link queues nothing; action and fromPage reach only the debug line, and the
        // event's source comes from PageTracker.
        if (link == null) {
            return;
        }
        Logger.debug(TAG, action + " link " + link.getId() + " from " + fromPage);
        track(new TrackerEvent().trackLinkClick(link, PageTracker.currentPage()));
    }

    public static void logLinkEvent(String action, int linkId, String fromPage) {
        // Builds a Link that carries only the id, for callers without a Link object.
        Link link = new Link();
        link.setId(linkId);
        logLinkEvent(action, link, fromPage);
    }

    public static void logEvent(String action, Link link, String fromPage) {
        logLinkEvent(action, link, fromPage);
    }

    public static void logLinkClick(String action, Link link, String fromPage) {
        logLinkEvent(action, link, fromPage);
    }

    /**
     * A link's comment page opened.
     */
    public static void logOpenLink(String action, String fromPage, Link link) {
        if (link == null) {
            return;
        }
        // The comment-click event takes the current tracker page as its source.
        track(new TrackerEvent().trackCommentClick(link, 0, PageTracker.currentPage()));
    }

    public static void logVideoAction(String action, Link link, String page, int subjectId, String type) {
        if (link == null) {
            return;
        }
        // Here type is passed to trackLinkClick in the place where logLinkEvent passes
        // PageTracker.currentPage().
        track(new TrackerEvent().trackLinkClick(link, type));
    }

    public static void logVideoAction(String action, Link link, String page, String type) {
        logVideoAction(action, link, page, 0, type);
    }

    public static void logVideoEvent(String action, Link link, String page, int subjectId, String type) {
        logVideoAction(action, link, page, subjectId, type);
    }

    public static void logShare(String page, Link link, String type) {
        // Without a link the share is still counted, as a plain share event labelled with the
        // page.
        if (link == null) {
            logEvent("share", page);
            return;
        }
        track(new TrackerEvent().trackShare(link, type));
    }

    public static void logShareLink(String page, Link link, String type) {
        logShare(page, link, type);
    }

    public static void logSave(String page, Link link, String type, Subject subject) {
        if (link == null) {
            return;
        }
        track(new TrackerEvent().trackSave(link, subject, type));
    }

    public static void logLinkAction(String page, Link link, String type, Subject subject) {
        logSave(page, link, type, subject);
    }

    /**
     * An up vote on a link, with the page it was given on and the tracker source.
     */
    public static void logUp(String page, Link link, String type) {
        if (link == null) {
            return;
        }
        // type fills the source slot of the up event; the two-argument forms below pass the
        // current tracker page there.
        track(new TrackerEvent().buildLinkEvent(link, type, TAG_UP));
    }

    public static void logUp(String page, Link link) {
        logUp(page, link, PageTracker.currentPage());
    }

    public static void logUpvote(String page, Link link) {
        logUp(page, link, PageTracker.currentPage());
    }

    public static void logVote(String page, Link link, String type) {
        logUp(page, link, type);
    }

    public static void logComment(int linkId, String recommendCategory, String type) {
        // Has no null checks, so every call builds a comment-create event and hands it to track.
        track(new TrackerEvent().trackCommentCreate(linkId, recommendCategory, type));
    }

    // ---- account ----

    /**
     * The queue's header carries the user, so it is rebuilt when the user changes.
     */
    public static void setLoggedIn(boolean loggedIn) {
        // The header is refreshed before the login or logout event is queued, so that event is
        // enqueued after the header change.
        EventQueue.getInstance().refreshHeader();
        logEvent(loggedIn ? TAG_LOGIN : TAG_LOGOUT);
    }

    public static void onLogout() {
        setLoggedIn(false);
    }

    public static void onLoginResult(boolean success) {
        if (success) {
            setLoggedIn(true);
        } else {
            // A failed login leaves the header as it is and queues the login event with the label
            // fail.
            logEvent(TAG_LOGIN, "fail");
        }
    }

    public static void setRegistered(boolean registered) {
        // false logs nothing.
        if (registered) {
            logEvent(TAG_REGISTER);
        }
    }

    public static void setPasswordReset(boolean reset) {
        if (reset) {
            logEvent(TAG_PASSWORD_RESET);
        }
    }

    public static void report(String message, String detail, Throwable t) {
        // The value is detail alone, or detail prefixed with the throwable's class name; e.g. an
        // IllegalStateException with detail boom gives java.lang.IllegalStateException: boom. Only
        // the class name of t is sent, not its message or stack trace.
        logEvent(TAG_CRASH, message, t == null ? detail : t.getClass().getName() + ": " + detail);
    }

    // ---- activity lifecycle ----

    public static void onActivityCreate(Activity activity) {
        // activity must not be null; create, start and stop only write debug lines, while resume
        // and pause go to AnalyticsUtils.
        Logger.debug(TAG, "create " + activity.getLocalClassName());
    }

    public static void onActivityStart(Activity activity) {
        Logger.debug(TAG, "start " + activity.getLocalClassName());
    }

    public static void onActivityResume(Activity activity) {
        AnalyticsUtils.Instance.onActivityResume(activity);
    }

    public static void onActivityPause(Activity activity) {
        AnalyticsUtils.Instance.onActivityPause(activity);
    }

    public static void onActivityStop(Activity activity) {
        Logger.debug(TAG, "stop " + activity.getLocalClassName());
    }
}
