/*
 * Loads the notices around a given id from the server and keeps a copy between visits in the
 * "user" store under one key. loadNotices runs in an ApiTask, needs a login, and turns each item
 * of the answer's "data" array into a NoticeMsg. loadCache and saveCache read and write that copy
 * as a JSON array, and saveCache keeps at most max entries.
 */
package com.belvinia.evnenia.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvinia.evnenia.entity.NoticeMsg;

import app.chat.db.UserSettings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * The notice list of the older notice screen (NoticeMsg entries) and its copy kept between
 * visits in the user's store.
 */
public class NoticeLoader extends ApiBase {

    private static final String KEY_NOTICES = "notice_msg_list";

    public NoticeLoader(Context context) {
        super(context);
    }

    /**
     * Loads the notices newer than the one with targetId, or (loadMore) older than it; the
     * result's list holds NoticeMsg entries.
     */
    public void loadNotices(final int requestId, final long targetId, final boolean loadMore) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                // Only one of the two bounds is sent: loadMore picks beforeId for older notices,
                // otherwise afterId for newer ones.
                params.add(new BasicNameValuePair(loadMore ? "beforeId" : "afterId", String.valueOf(targetId)));
                return ApiTask.get(context, "message/notices.json", params, (json, result) -> {
                    ArrayList<NoticeMsg> list = new ArrayList<NoticeMsg>();
                    JSONArray data = json.optJSONArray("data");
                    // A missing or non-array "data" gives an empty list rather than a failure.
                    for (int i = 0; data != null && i < data.length(); i++) {
                        NoticeMsg notice = new NoticeMsg();
                        notice.fromJson(data.optJSONObject(i));
                        list.add(notice);
                    }
                    result.setList(list);
                });
            }
        }.start();
    }

    /** Adds the kept notices to list. */
    public void loadCache(List list) {
        SharedPreferences prefs = UserSettings.Companion.getInstance().getPreferences("user");
        try {
            // A missing store or key reads as an empty array, so nothing is added; a stored string
            // that is not a JSON array is caught below and adds nothing.
            JSONArray array = new JSONArray(prefs == null ? "[]" : prefs.getString(KEY_NOTICES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                NoticeMsg notice = new NoticeMsg();
                notice.fromJson(array.optJSONObject(i));
                list.add(notice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Keeps the first max notices. */
    public void saveCache(List list, int max) {
        JSONArray array = new JSONArray();
        // With max at 0 or below, an empty array is stored, which clears the kept copy.
        for (int i = 0; i < list.size() && i < max; i++) {
            array.put(((NoticeMsg) list.get(i)).toJson());
        }
        SharedPreferences.Editor editor = UserSettings.Companion.getInstance().getEditor("user");
        if (editor != null) {
            editor.putString(KEY_NOTICES, array.toString());
            editor.commit();
        }
    }
}
