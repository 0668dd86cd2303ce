package com.belvinia.evnenia.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Uploads the tracker's event batches (app.tracker.EventQueue) and keeps the events of a batch
 * not sent yet.
 */
public class UploadStatApi extends ApiBase {

    private static final String KEY_UPLOAD_DATA = "stat_upload_data";

    public UploadStatApi(Context context) {
        super(context);
    }

    /** Sends one batch: content is the JSON of the header and the events. */
    public void uploadStatistic(final int requestId, final String content) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("data", content));
                return post(context, "stat/upload.json", params, null);
            }
        }.start();
    }

    /** The kept events; null when none are kept. */
    public static JSONArray getUploadData(Context context) {
        String saved = SettingApi.getStringValue(context, KEY_UPLOAD_DATA);
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        try {
            return new JSONArray(saved);
        } catch (Exception e) {
            return null;
        }
    }

    /** Keeps events in place of the kept ones; null forgets them. */
    public static void saveUploadData(Context context, JSONArray events) {
        SettingApi.setStringValue(context, KEY_UPLOAD_DATA, events == null ? "" : events.toString());
    }
}
