/*
 * Runs one picture upload off the main thread, then reports back to PublishActivity on the main
 * thread. A picture with a URL goes into the presenter's shared map through onImageUploaded(true).
 * Any failure shows a toast and goes to onPublishFailed.
 */
package com.belvinia.evnenia.mine;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.manager.ToastUtils;

import org.json.JSONArray;

import app.evnenia.notify.ImageUploader;
import app.network.CompatAsyncTask;
import app.network.JsonResult;

/**
 * Uploads one picture of PublishActivity (upload.json) and keeps its URL in the presenter's map
 * under the picture's path; PublishActivity publishes once every picture has one.
 */
class UploadImageTask extends CompatAsyncTask<Integer, Void, JsonResult> {
    private final PublishActivity activity;
    private final String path;

    UploadImageTask(PublishActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    void start(Integer... params) {
        executeCompat(params);
    }

    @Override
    protected JsonResult doInBackground(Integer... params) {
        return ImageUploader.uploadFile(path);
    }

    @Override
    protected void onPostExecute(JsonResult result) {
        // An upload counts only with status 1, JSON present, a non-empty "data" array and a
        // non-empty "imgUrl" on its first object. Every other case leaves url as "" and takes the
        // failure path.
        JSONArray data = result.getStatus() == 1 && result.getJson() != null ? result.getJson().optJSONArray("data") : null;
        String url = data != null && data.length() > 0 ? data.optJSONObject(0).optString("imgUrl") : "";
        if (url.isEmpty()) {
            ToastUtils.show(activity, R.string.toast_pic_upload_image_failure);
            activity.onPublishFailed(result.getMessage());
            return;
        }
        activity.presenter.getUploadedUrls().put(path, url);
        activity.onImageUploaded(true);
    }
}
