package com.belvinia.evnenia.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;

import app.chat.db.UserSettings;
import app.config.LinkConfig;
import app.network.CompatAsyncTask;
import app.network.DownloadListener;
import app.network.JsonResult;
import app.network.NetService;

import java.io.File;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Publishing and loading links for the older publish and list screens: LinkApi's requests under
 * the names those screens use, the picture upload before a picture link, and link lists kept
 * between visits.
 */
public class LinkPublisher extends LinkApi {

    /** Told how far the picture upload has come, in percent. */
    public interface OnUploadProgressListener {
        void onProgress(int progress);
    }

    public LinkPublisher(Context context) {
        super(context);
    }

    /** Publishes a text link (title, subject). */
    public void publishText(int requestId, Link link) {
        createScoffLink(requestId, link, "");
    }

    /** Publishes a web link (url, title, summary, subject). */
    public void publishLink(int requestId, Link link) {
        createNewsLink(requestId, link, "");
    }

    /**
     * Uploads the picture at imagePath, then publishes link as a picture link with it. The
     * returned upload can be cancelled; a failed upload is reported as the request's failure.
     */
    public AsyncTask publish(final int requestId, final Link link, final String imagePath,
                             final OnUploadProgressListener progressListener) {
        return new CompatAsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                File file = new File(imagePath);
                BasicNameValuePair filePart = file.exists() && file.length() > 0
                        ? new BasicNameValuePair("file", file.getAbsolutePath()) : null;
                JsonResult upload = NetService.uploadFile(context, LinkConfig.getApiBaseUrl() + "upload.json",
                        ApiTask.params(), filePart, new DownloadListener() {
                            @Override
                            public void onProgress(int progress) {
                                publishProgress(progress);
                            }

                            @Override
                            public void onFailure() {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                return ApiTask.finish(upload, (json, result) -> {
                    JSONArray data = json.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        result.putString("url", data.optJSONObject(0).optString("imgUrl"));
                    }
                });
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                if (progressListener != null && values.length > 0) {
                    progressListener.onProgress((Integer) values[0]);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                ApiResult result = (ApiResult) o;
                if (result.getCode() == 1 && !result.getString("url").isEmpty()) {
                    createPicLink(requestId, link, result.getString("url"), link.getSummary(), "");
                } else if (listener != null) {
                    listener.onReturnFailResult(requestId, result);
                }
            }
        }.executeCompat("");
    }

    /** The top links of a news type, a range ("24hr", "72hr", "168hr"). */
    public void load(int requestId, String newsType) {
        getAreaList(requestId, newsType);
    }

    /** A subject's newest links. */
    public void refresh(int requestId, double since, Subject subject) {
        loadSubjectLinks(requestId, since, null, 25, 0, subject);
    }

    /** A subject's links after the time or score after. */
    public void loadMore(int requestId, double after, Subject subject) {
        loadSubjectLinks(requestId, null, after, 25, 0, subject);
    }

    /** Adds the links kept under key to list. */
    public void readCache(List list, String key) {
        SharedPreferences prefs = UserSettings.Companion.getInstance().getPreferences("setting");
        try {
            JSONArray array = new JSONArray(prefs.getString("kept_links_" + key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                Link link = new Link();
                link.parseJson(array.optJSONObject(i));
                list.add(link);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveCache(List list, String key) {
        saveCache(list, key, list.size());
    }

    /** Keeps the first max links of list under key. */
    public void saveCache(List list, String key, int max) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size() && i < max; i++) {
            array.put(((Link) list.get(i)).buildJson());
        }
        UserSettings.Companion.getInstance().getPreferences("setting").edit()
                .putString("kept_links_" + key, array.toString()).commit();
    }
}
