package com.belvinia.evnenia.api;

import android.content.Context;
import android.content.Intent;

import com.belvinia.evnenia.entity.Link;

import app.chat.db.UserSettings;
import app.tracker.PageTracker;

/**
 * LinkApi with the page a link is opened from: the page type set last (kept for the whole app)
 * goes with the next link opened.
 */
public class LinkApi2 extends LinkApi {

    private static String pageType = "";

    public LinkApi2(Context context) {
        super(context);
    }

    /** The page type set last; "" before any. */
    public String getPageType(Context context) {
        return pageType;
    }

    public void setPageType(String type) {
        pageType = type == null ? "" : type;
    }

    /** Marks the page the next events come from. */
    public void reportPage(String page) {
        PageTracker.setSource(page);
    }

    /** The screen that opens link, from the page type set last (see UserApi.linkIntent). */
    public static Intent buildLinkIntent(Context context, Link link) {
        return UserApi.linkIntent(context, link, pageType);
    }

    public static boolean needLogin(Context context) {
        return UserApi.checkLogin(context);
    }

    public static String getUserJid(Context context) {
        return UserSettings.Companion.getInstance().getUsername();
    }
}
