package com.belvinia.evnenia.analytics.evnenia;

import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;

import java.util.ArrayList;

import app.tracker.PageTracker;
import app.tracker.TrackerEvent;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds the tracker events of link actions for the tracker queue. Clicks, opens and saves are
 * TrackerEvent's own events; the others are tagged with the action and carry the link id, the
 * user and the time.
 */
public class AnalyticsEvent extends TrackerEvent {

    public AnalyticsEvent() {
    }

    public AnalyticsEvent(String tag, ArrayList<NameValuePair> params) {
        super(tag, params);
    }

    private static AnalyticsEvent linkAction(String tag, int linkId, String userId) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", String.valueOf(linkId)));
        if (userId != null) {
            params.add(new BasicNameValuePair("user", userId));
        }
        params.add(new BasicNameValuePair("type", PageTracker.currentPage()));
        params.add(new BasicNameValuePair("time", String.valueOf(System.currentTimeMillis())));
        return new AnalyticsEvent(tag, params);
    }

    public TrackerEvent buildClickEvent(Link link, Subject subject, String type) {
        return trackLinkClick(link, type);
    }

    public TrackerEvent buildSaveEvent(Link link, Subject subject, String type) {
        return trackSave(link, subject, type);
    }

    public TrackerEvent buildUpEvent(Link link, String type) {
        return buildLinkEvent(link, type, "linkUp");
    }

    /**
     * A link opened for reading.
     */
    public TrackerEvent build(Link link, Subject subject, String type) {
        return trackLinkOpen(link, type);
    }

    public TrackerEvent viewEvent(Link link, Subject subject, String userId) {
        return trackLinkOpen(link, PageTracker.currentPage());
    }

    public AnalyticsEvent upEvent(Link link, String userId) {
        return linkAction("linkUp", link.getId(), userId);
    }

    /**
     * A saved link taken out of the favourites.
     */
    public AnalyticsEvent cancelEvent(Link link, Subject subject, String userId) {
        return linkAction("cancelSave", link.getId(), userId);
    }

    /**
     * A comment created on the link.
     */
    public AnalyticsEvent create(int linkId, String userId) {
        return linkAction("2", linkId, userId);
    }
}
