/*
 * Maps the older "mine" screens' calls onto UserApi requests and onto the stored user, wallet and
 * flags in UserSettings. The kept lists are JSON arrays stored as text under "kept_" plus a key in
 * the "user" preferences. The save methods write at most max entries and replace what was kept;
 * the load and restore methods append the kept entries to the caller's list. The double "after"
 * arguments are truncated to long before they reach UserApi.
 */
package com.belvinia.evnenia.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.entity.User;

import app.chat.db.UserSettings;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's data as the older "mine" screens ask for it: UserApi's requests under their names,
 * the stored user and wallet, and the lists kept between visits (in the user's store, so a logout
 * clears them).
 */
public class ApiRequest extends UserApi {

    public ApiRequest(Context context) {
        super(context);
    }

    // ---------------------------------------------------------------- stored user and wallet

    /** Fills user with the stored user's fields and the session's token (callers save it back). */
    public void loadUser(User user) {
        if (user != null) {
            // The stored user goes through JSON and is parsed into the caller's object, so that
            // instance is filled in place. The token comes from the session, not from the stored
            // user.
            user.parseJson(UserSettings.Companion.getInstance().getUserOrDefault().buildJson());
            user.setToken(UserSettings.Companion.getInstance().getAccessToken());
        }
    }

    public void saveUser(User user) {
        UserSettings.Companion.getInstance().saveUser(user);
    }

    public static void clearUser(Context context) {
        UserSettings.Companion.getInstance().clearAll();
    }

    /** Whether the user has a phone bound, as the bind screens last set it. */
    public void setBindFlag(int requestId, boolean bound) {
        // Only the flag is stored; requestId is not sent anywhere.
        UserSettings.Companion.getInstance().setBindPhoneBound(bound);
    }

    public static float getBalance(Context context) {
        return UserSettings.Companion.getInstance().getWalletBalance();
    }

    public static float getWalletBalance(Context context) {
        return getBalance(context);
    }

    public static void setBalance(Context context, float balance) {
        UserSettings.Companion.getInstance().setWalletBalance(balance);
    }

    // ---------------------------------------------------------------- the user's lists

    public void refreshPublished(int requestId, double after, String jid) {
        // The cast drops the fraction: an after of 1234.9 is sent as 1234.
        getPublishedLinks(requestId, (long) after, jid);
    }

    public void loadMorePublished(int requestId, double after, String jid) {
        getPublishedLinksAfter(requestId, (long) after, jid);
    }

    public void refreshFavorites(int requestId, double after, String jid) {
        getSavedLinks(requestId, (long) after, jid);
    }

    public void loadMoreFavorites(int requestId, double after, String jid) {
        getSavedLinksAfter(requestId, (long) after, jid);
    }

    public void refreshUps(int requestId, double after, String jid) {
        getLikedLinks(requestId, (long) after, jid);
    }

    public void loadMoreUps(int requestId, double after, String jid) {
        getLikedLinksAfter(requestId, (long) after, jid);
    }

    public void refreshComments(int requestId, double after, String jid) {
        getComments(requestId, (long) after, jid);
    }

    public void loadMoreComments(int requestId, double after, String jid) {
        getCommentsAfter(requestId, (long) after, jid);
    }

    /** The flow (links and comments), the first page or (loadMore) the page after lastId. */
    public void requestLinks(int requestId, long lastId, boolean loadMore) {
        // The first page sends 0 and true; loadMore with lastId 57 sends 57 and false.
        fetchFlow(requestId, loadMore ? lastId : 0, !loadMore);
    }

    // ---------------------------------------------------------------- kept lists

    public void saveLinks(List links, String key, int max) {
        JSONArray array = new JSONArray();
        // Stops at the smaller of size and max: 30 links with max 20 keeps the first 20. A max of
        // 0 saves an empty array over the earlier one.
        for (int i = 0; i < links.size() && i < max; i++) {
            // Every entry up to max must be a Link, or the cast throws.
            array.put(((Link) links.get(i)).buildJson());
        }
        putKept(key, array);
    }

    public void loadLinks(List links, String key) {
        // Appends without clearing, so loading into a filled list duplicates its entries.
        JSONArray array = getKept(key);
        for (int i = 0; i < array.length(); i++) {
            Link link = new Link();
            link.parseJson(array.optJSONObject(i));
            links.add(link);
        }
    }

    public void saveComments(List comments, int max) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < comments.size() && i < max; i++) {
            array.put(((PersonComment) comments.get(i)).buildJson());
        }
        putKept("person_center_comments", array);
    }

    public void loadComments(List comments) {
        JSONArray array = getKept("person_center_comments");
        for (int i = 0; i < array.length(); i++) {
            PersonComment comment = new PersonComment();
            comment.parseJson(array.optJSONObject(i));
            comments.add(comment);
        }
    }

    /** Keeps the first max entries of the flow (links and comments). */
    public void saveItems(List items, int max) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < items.size() && i < max; i++) {
            // Items that are neither Link nor Comment are skipped but still use up a slot: with
            // max 10 and two such items among the first 10, 8 are kept.
            Object item = items.get(i);
            try {
                if (item instanceof Link) {
                    // The single key records the item's type, so restoreItems can build the right
                    // class again.
                    array.put(new JSONObject().put("link", ((Link) item).buildJson()));
                } else if (item instanceof Comment) {
                    array.put(new JSONObject().put("comment", ((Comment) item).buildJson()));
                }
            } catch (Exception e) {
                // A failing item is printed and skipped; the rest are still saved.
                e.printStackTrace();
            }
        }
        putKept("flow_items", array);
    }

    public void restoreItems(List items) {
        JSONArray array = getKept("flow_items");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // An entry that is not an object is skipped.
            if (item == null) {
                continue;
            }
            // When both keys are present, the link wins.
            if (item.optJSONObject("link") != null) {
                Link link = new Link();
                link.parseJson(item.optJSONObject("link"));
                items.add(link);
            } else if (item.optJSONObject("comment") != null) {
                Comment comment = new Comment();
                comment.parseJson(item.optJSONObject("comment"));
                items.add(comment);
            }
        }
    }

    private static void putKept(String key, JSONArray array) {
        SharedPreferences.Editor editor = UserSettings.Companion.getInstance().getEditor("user");
        // With no editor nothing is saved, and no error is raised.
        if (editor != null) {
            editor.putString("kept_" + key, array.toString());
            // commit writes before it returns, so a later getKept reads the new array.
            editor.commit();
        }
    }

    private static JSONArray getKept(String key) {
        SharedPreferences prefs = UserSettings.Companion.getInstance().getPreferences("user");
        try {
            // A missing store or key reads as "[]". Stored text that is not a JSON array gives an
            // empty array, so the load methods add nothing.
            return new JSONArray(prefs == null ? "[]" : prefs.getString("kept_" + key, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
