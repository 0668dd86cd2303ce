package com.belvinia.evnenia.api;

import android.content.Context;

import com.belvinia.evnenia.entity.NoticeMessage;
import com.belvinia.evnenia.entity.RemindMessage;

import app.chat.db.UserSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息: the notice list (bizType 1, counted as "advice"), the remind list of replies to the user
 * (bizType 2, counted as "comments"), and the unread counts of both, kept in the user's store so
 * that a logout clears them. Listeners hear every change of a count.
 */
public class NotifyApi extends ApiBase {

    /** Told when an unread count changes, with the old and the new value. */
    public interface OnCountChangedListener {
        void onCountChanged(int older, int newCount);
    }

    private static final String KEY_ADVICE = "advice_count";
    private static final String KEY_COMMENTS = "comments_count";
    private static final String KEY_NOTICES = "notice_list";
    private static final String KEY_REMINDS = "remind_list";

    private static final List<OnCountChangedListener> listeners = new CopyOnWriteArrayList<OnCountChangedListener>();

    public NotifyApi(Context context) {
        super(context);
    }

    public static void addListener(OnCountChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(OnCountChangedListener listener) {
        listeners.remove(listener);
    }

    public static int getAdviceCount(Context context) {
        return UserSettings.Companion.getInstance().getIntFromShare(KEY_ADVICE, 0, "user");
    }

    public static void saveAdviceCount(Context context, int count) {
        saveCount(KEY_ADVICE, count);
    }

    public static int getCommentsCount(Context context) {
        return UserSettings.Companion.getInstance().getIntFromShare(KEY_COMMENTS, 0, "user");
    }

    public static void saveCommentsCount(Context context, int count) {
        saveCount(KEY_COMMENTS, count);
    }

    private static void saveCount(String key, int count) {
        UserSettings settings = UserSettings.Companion.getInstance();
        int older = settings.getIntFromShare(key, 0, "user");
        settings.saveInt(key, count, "user");
        if (older != count) {
            for (OnCountChangedListener listener : listeners) {
                listener.onCountChanged(older, count);
            }
        }
    }

    /**
     * Loads the unread counts of notices and reminds from the server and stores them.
     */
    public void fetchUnreadCount(final int requestId) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                return ApiTask.get(context, "message/unread/count.json", params(), (json, result) -> {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        result.putInt("advice", data.optInt("advice"));
                        result.putInt("comments", data.optInt("comments"));
                    }
                });
            }

            @Override
            protected void onPostExecute(Object result) {
                ApiResult apiResult = (ApiResult) result;
                if (apiResult.getCode() == 1) {
                    saveAdviceCount(context, apiResult.getInt("advice"));
                    saveCommentsCount(context, apiResult.getInt("comments"));
                }
                super.onPostExecute(result);
            }
        }.start();
    }

    /**
     * Marks the messages of a type read on the server (1 notices, 2 reminds) and clears that
     * unread count.
     */
    public void markUnread(final int requestId, final int type) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("type", String.valueOf(type)));
                return post(context, "message/markRead.json", params, null);
            }

            @Override
            protected void onPostExecute(Object result) {
                if (((ApiResult) result).getCode() == 1) {
                    if (type == 1) {
                        saveAdviceCount(context, 0);
                    } else if (type == 2) {
                        saveCommentsCount(context, 0);
                    }
                }
                super.onPostExecute(result);
            }
        }.start();
    }

    /**
     * Loads the notices, newest first: the first page when loadMore is false, otherwise the page
     * after the notice created at createTime. The result's list holds NoticeMessage entries.
     */
    public void fetchNotices(final int requestId, final long createTime, final boolean loadMore) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                if (loadMore) {
                    params.add(new BasicNameValuePair("createTime", String.valueOf(createTime)));
                }
                return ApiTask.get(context, "message/notices.json", params, (json, result) -> {
                    ArrayList<NoticeMessage> list = new ArrayList<NoticeMessage>();
                    JSONArray array = json.optJSONArray("data");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        NoticeMessage notice = new NoticeMessage();
                        notice.parseJson(array.optJSONObject(i));
                        list.add(notice);
                    }
                    result.setList(list);
                });
            }
        }.start();
    }

    /**
     * Loads the reminds (replies and mentions), newest first: the first page when loadMore is
     * false, otherwise the page after the remind with id sinceId. The result's list holds
     * RemindMessage entries.
     */
    public void fetchAdvices(final int requestId, final String sinceId, final boolean loadMore) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                if (loadMore) {
                    params.add(new BasicNameValuePair("sinceId", sinceId));
                }
                return ApiTask.get(context, "message/reminds.json", params, (json, result) -> {
                    ArrayList<RemindMessage> list = new ArrayList<RemindMessage>();
                    JSONArray array = json.optJSONArray("data");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        RemindMessage remind = new RemindMessage();
                        remind.parseJson(array.optJSONObject(i));
                        list.add(remind);
                    }
                    result.setList(list);
                });
            }
        }.start();
    }

    /** Keeps the first max notices in the user's store. */
    public void saveNotices(List list, int max) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size() && i < max; i++) {
            array.put(((NoticeMessage) list.get(i)).buildJson());
        }
        saveString(KEY_NOTICES, array.toString());
    }

    /** Keeps the first max reminds in the user's store. */
    public void saveReminds(List list, int max) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size() && i < max; i++) {
            array.put(((RemindMessage) list.get(i)).buildJson());
        }
        saveString(KEY_REMINDS, array.toString());
    }

    private static void saveString(String key, String value) {
        android.content.SharedPreferences.Editor editor = UserSettings.Companion.getInstance().getEditor("user");
        if (editor != null) {
            editor.putString(key, value);
            editor.commit();
        }
    }
}
