package com.belvinia.evnenia.api;

import android.content.Context;

import com.belvinia.evnenia.entity.User;

import app.chat.db.UserSettings;
import app.tracker.PageTracker;

/**
 * The account as the older screens ask about it: UserApi's requests and checks under the names
 * those screens use.
 */
public class AccountHelper extends UserApi {

    /** The user the main screen last showed. */
    public static User user;

    private boolean notified;

    public AccountHelper(Context context) {
        super(context);
    }

    /** True when someone is logged in; otherwise the login dialog is shown. */
    public static boolean checkLogin(Context context) {
        return checkLoggedIn(context);
    }

    /** True (and the login dialog shown) when nobody is logged in. */
    public static boolean needLogin(Context context) {
        return UserApi.checkLogin(context);
    }

    /** True when the logged-in user's replies are limited. */
    public static boolean checkLimited(Context context) {
        return isRestricted(context);
    }

    /** The server refused the login (401): the user is logged out here. */
    public static void handleUnauthorized(Context context) {
        logout(context);
    }

    public static String getToken(Context context) {
        return UserSettings.Companion.getInstance().getAccessToken();
    }

    public static String getLoginJid(Context context) {
        return UserSettings.Companion.getInstance().getUsername();
    }

    public String getUserId(Context context) {
        return getLoginJid(context);
    }

    public User getUser() {
        return UserSettings.Companion.getInstance().getUserOrDefault();
    }

    public void saveUser(User user) {
        UserSettings.Companion.getInstance().saveUser(user);
    }

    public void loadUserList(int requestId, String jid, long startTime, boolean loadMore, int count) {
        fetchFollowers(requestId, jid, startTime, loadMore, count);
    }

    public void modifyPassword(int requestId, String jid, String oldPassword, String newPassword) {
        changePassword(requestId, jid, oldPassword, newPassword);
    }

    /** Puts the user on the black list (report type 1). */
    public void blockUser(String jid, String reason) {
        reportUser(1, jid, 1, reason);
    }

    public void reportComment(int commentId, int linkId, String reason) {
        reportContent(4, commentId, linkId, null, 4, reason);
    }

    public void reportLink(int linkId, String reason) {
        reportContent(5, 0, linkId, null, 5, reason);
    }

    /** Marks the channel the next events come from. */
    public void reportChannel(String channel) {
        PageTracker.setSource(channel);
    }

    public void setSource(String source) {
        PageTracker.setSource(source);
    }

    public void setPageFlag(String page) {
        PageTracker.setSource(page);
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }
}
