package com.belvinia.evnenia.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvinia.evnenia.entity.TopComment;

import app.chat.db.UserSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments as the older screens ask for them: the top comments list (with a copy kept between
 * visits) and replies, CommentApi's request under the name those screens use.
 */
public class CommentRequest extends CommentApi {

    public CommentRequest(Context context) {
        super(context);
    }

    /** Loads the top comments; the result's list holds TopComment entries. */
    public void request(final int requestId) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                return ApiTask.get(context, "comments/top.json", params(), (json, result) -> {
                    ArrayList<TopComment> list = new ArrayList<TopComment>();
                    if (!json.isNull("data")) {
                        list = new Gson().fromJson(json.optString("data"), new TypeToken<ArrayList<TopComment>>() {
                        }.getType());
                    }
                    result.setList(list);
                });
            }
        }.start();
    }

    /** Replies to the comment parentId of the link linkId. */
    public void sendComment(int requestId, int linkId, String content, int parentId) {
        postComment(requestId, linkId, null, content, "", parentId);
    }

    /** Adds the kept top comments (under key) to list. */
    public void loadCache(List list, String key) {
        SharedPreferences prefs = UserSettings.Companion.getInstance().getPreferences("setting");
        try {
            ArrayList<TopComment> kept = new Gson().fromJson(prefs.getString("kept_" + key, "[]"),
                    new TypeToken<ArrayList<TopComment>>() {
                    }.getType());
            if (kept != null) {
                list.addAll(kept);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Keeps the first max top comments under key. */
    public void saveCache(List list, String key, int max) {
        List kept = list.size() > max ? list.subList(0, max) : list;
        UserSettings.Companion.getInstance().getPreferences("setting").edit()
                .putString("kept_" + key, new Gson().toJson(kept)).commit();
    }
}
