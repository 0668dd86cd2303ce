package com.belvinia.evnenia.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvinia.evnenia.entity.VersionInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 版本: the newest release of the app and the text of the about screen.
 */
public class VersionApi extends ApiBase {

    public VersionApi(Context context) {
        super(context);
    }

    /**
     * Asks for the newest Android release. On success the list holds it (empty when the server
     * knows none), its update type set against the installed version.
     */
    public void checkVersion(final int requestId) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("platform", "2"));
                return ApiTask.get(context, "version/check.json", params, (json, result) -> {
                    ArrayList<VersionInfo> list = new ArrayList<VersionInfo>();
                    if (!json.isNull("data")) {
                        list = new Gson().fromJson(json.optString("data"), new TypeToken<ArrayList<VersionInfo>>() {
                        }.getType());
                    }
                    for (VersionInfo info : list) {
                        info.setUpdateType(context);
                    }
                    result.setList(list);
                });
            }
        }.start();
    }

    /** Loads the text of the about screen, given under "content". */
    public void fetchReportInfo(final int requestId) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                return ApiTask.get(context, "report/info.json", params(), (json, result) -> {
                    result.putString("content", json.optString("content"));
                });
            }
        }.start();
    }
}
