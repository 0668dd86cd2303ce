package com.belvinia.evnenia.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.entity.AreaInfo;
import com.belvinia.evnenia.entity.OperationInfo;
import com.belvinia.evnenia.entity.Subject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题 (subjects): the subject list from the server and its saved copy, the category menu and the
 * operation (ad) lists.
 */
public class SubjectApi extends ApiBase {

    private static final String KEY_SUBJECTS = "subjects";
    private static final String KEY_REFRESH_HINTS = "refresh_hints";

    public SubjectApi(Context context) {
        super(context);
    }

    /** Loads the subject list; the result's list holds the subjects. */
    public void loadSubjects(final int requestId) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                return ApiTask.get(context, "subject/list.json", params(), (json, result) -> {
                    result.setList(parseSubjects(json.optJSONArray("data")));
                });
            }
        }.start();
    }

    /** Loads the refresh hints of the subjects and keeps them in the settings. */
    public void loadRefreshHints(final int requestId) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                return ApiTask.get(context, "subject/refresh/hints.json", params(), (json, result) -> {
                    if (!json.isNull("data")) {
                        SettingApi.setStringValue(context, KEY_REFRESH_HINTS, json.optString("data"));
                        result.putString("data", json.optString("data"));
                    }
                });
            }
        }.start();
    }

    /**
     * Loads the operation (ad) entries of a place: "" the launch screen, "TOPIC" the topic pages.
     * The result's list always holds the entries, possibly none.
     */
    public void loadAdOperations(final int requestId, final String type) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                List<BasicNameValuePair> params = params();
                if (!TextUtils.isEmpty(type)) {
                    params.add(new BasicNameValuePair("type", type));
                }
                return ApiTask.get(context, "operation/list.json", params, (json, result) -> {
                    ArrayList<OperationInfo> list = new ArrayList<OperationInfo>();
                    if (!json.isNull("data")) {
                        list = new Gson().fromJson(json.optString("data"), new TypeToken<ArrayList<OperationInfo>>() {
                        }.getType());
                    }
                    result.setList(list);
                });
            }
        }.start();
    }

    /** Loads the category menu; the result's list holds its areas (key and title). */
    public void loadCategoryMenu(final int requestId) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                return ApiTask.get(context, "category/menu.json", params(), (json, result) -> {
                    ArrayList<AreaInfo> list = new ArrayList<AreaInfo>();
                    JSONArray array = json.optJSONArray("data");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            list.add(new AreaInfo(item.optString("key"), item.optString("value")));
                        }
                    }
                    result.setList(list);
                });
            }
        }.start();
    }

    /** Adds the saved subjects to list. */
    public void loadSavedSubjects(List list) {
        String saved = SettingApi.getStringValue(context, KEY_SUBJECTS);
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        try {
            list.addAll(parseSubjects(new JSONArray(saved)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Saves list in place of the saved subjects. */
    public void saveSubjects(List list) {
        JSONArray array = new JSONArray();
        for (Object subject : list) {
            array.put(((Subject) subject).buildJson());
        }
        SettingApi.setStringValue(context, KEY_SUBJECTS, array.toString());
    }

    /** Adds the built-in subjects (news, pictures, jokes) to list. */
    public void fillDefaultSubjects(List list) {
        list.add(new Subject(1, "news", "新闻", "r/news"));
        list.add(new Subject(2, "pic", "图片", "r/pic"));
        list.add(new Subject(4, "scoff", "段子", "r/scoff"));
    }

    /**
     * Fills the app's subject caches from the saved subjects, or the built-in ones when none are
     * saved.
     */
    public void initSubjects() {
        ArrayList<Subject> subjects = new ArrayList<Subject>();
        loadSavedSubjects(subjects);
        if (subjects.isEmpty()) {
            fillDefaultSubjects(subjects);
        }
        for (Subject subject : subjects) {
            EvneNiaApp.sparseCache.append(subject.getId(), subject);
            if (!EvneNiaApp.pendingLinks.contains(subject.getId())) {
                EvneNiaApp.pendingLinks.add(Integer.valueOf(subject.getId()));
            }
            if (subject.getId() != 0 && subject.getId() != 177) {
                EvneNiaApp.cacheMap.put("" + subject.getId(), subject);
            }
        }
    }

    private static ArrayList<Subject> parseSubjects(JSONArray array) {
        ArrayList<Subject> list = new ArrayList<Subject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                Subject subject = new Subject();
                subject.parseJson(item);
                list.add(subject);
            }
        }
        return list;
    }
}
