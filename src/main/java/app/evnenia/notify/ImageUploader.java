/*
 * Uploads image files for a list of edit items on a fixed-size thread pool and reports each
 * outcome to an Android Handler. uploadItems submits one task per item with a non-zero type and
 * non-empty path. Each task calls the static uploadFile on the item's compressed path, reads
 * imgUrl from the first entry of the response's data array, stores it on the item and posts the
 * item in a Bundle. Failures post a message instead. setHandler must be called before uploadItems,
 * since tasks send to the handler directly.
 */
package app.evnenia.notify;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.view.section.EditItem;

import app.config.LinkConfig;
import app.chat.db.UserSettings;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.DownloadListener;
import app.network.JsonResult;
import app.network.NetService;

public class ImageUploader {
    /**
     * The pool is softly referenced, so the garbage collector may clear it; uploadItems rebuilds
     * it when get() returns null.
     */
    private SoftReference<ExecutorService> executors = null;
    private short priority = 1;
    private Handler handler = null;
    private String source = null;
    /**
     * Thread count for every pool created, both in the constructor and on rebuild.
     */
    private final short maxSize;

    public ImageUploader(short maxSize) {
        this.maxSize = maxSize;
        executors = new SoftReference<ExecutorService>(Executors.newFixedThreadPool(maxSize));
    }

    /**
     * Sends the access_token pair only when a non-blank token exists, prefixed with the same
     * constant sent as source. It posts to upload.json under the API base URL. The listener
     * callbacks do nothing, so the outcome is read from the returned result.
     */
    public static JsonResult uploadFile(String filePath) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String accessToken = UserSettings.Companion.getInstanceLazy().getAccessToken();
        if (StringUtils.isNotBlank(accessToken)) {
            accessToken = (("YOUR_SOURCE_ID" + accessToken));
            params.add(new BasicNameValuePair("access_token", accessToken));
        }
        params.add(new BasicNameValuePair("source", "YOUR_SOURCE_ID"));

        String url = LinkConfig.getApiBaseUrl() + "upload.json";

        File file = new File(filePath);

        BasicNameValuePair paramNV = null;
        // A missing or zero-length file leaves the file pair null for the upload call.
        if (file.exists() && file.length() > 0) {
            paramNV = new BasicNameValuePair("file", file.getAbsolutePath());
        }

        return NetService.uploadFile(EvneNiaApp.appContext, url, params, paramNV, new DownloadListener() {

            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void uploadItems(final List<EditItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        final int len = items.size();
        ExecutorService pool = executors.get();
        // Every call ends with shutdown(), so each call after the first finds a shut-down pool
        // here and builds a fresh one.
        if (pool == null || pool.isShutdown()) {
            pool = Executors.newFixedThreadPool(maxSize);
            executors = new SoftReference<ExecutorService>(pool);
        }
        for (int i = 0; i < len; i++) {
            if (items.get(i).getType() != 0 && !TextUtils.isEmpty(items.get(i).getPath())) {
                // Copies the index into a final local so the lambda can capture it; the item is
                // read from the list again inside the task.
                final int position = i;
                pool.execute(() -> {
                    final EditItem editItem = items.get(position);
                    JsonResult jsonResult = uploadFile(editItem.getCompressPath());
                    if (jsonResult.getStatus() == 1) {
                        JSONArray array = jsonResult.getJson().optJSONArray("data");
                        // A missing data array becomes empty, so get(0) throws JSONException and
                        // the catch sends what=768.
                        if (array == null) {
                            array = new JSONArray();
                        }
                        try {
                            JSONObject first = (JSONObject) array.get(0);
                            // No message is sent when imgUrl is null or empty.
                            if (!first.isNull("imgUrl")) {
                                String url = first.optString("imgUrl");
                                if (!TextUtils.isEmpty(url)) {
                                    Message msg = new Message();
                                    msg.what = 801;
                                    editItem.setUrl(url);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("EditItem", editItem);
                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(768);
                        }

                    } else {
                        // A status other than 1 sends what=768 with the result code in arg1 and
                        // its message in obj.
                        Message msg = new Message();
                        msg.what = 768;
                        msg.arg1 = jsonResult.getCode();
                        msg.obj = jsonResult.getMessage();
                        handler.sendMessage(msg);
                    }
                });
            }
        }
        // Already submitted tasks still run; this returns without waiting for them.
        pool.shutdown();
    }

    public ImageUploader setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public ImageUploader setSource(String source) {
        this.source = source;
        return this;
    }
}
