package com.belvinia.evnenia.api;

import android.content.Context;

import com.belvinia.evnenia.util.StringUtils;

import app.chat.db.UserSettings;
import app.config.LinkConfig;
import app.network.CompatAsyncTask;
import app.network.JsonResult;
import app.network.NetService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One request of an Api class, run as LinkApi, CommentApi and ChatApi run theirs: the work on a
 * CompatAsyncTask, then code 1 to the listener's success callback and anything else to its
 * failure callback, with the caller's request id. With no listener the result is dropped.
 */
abstract class ApiTask extends CompatAsyncTask {

    /** Prefix of the access token and value of the source parameter. */
    static final String SOURCE = LinkConfig.APP_KEY;

    /** Code of a call that needs a login when no token is saved. */
    static final int NOT_LOGIN = -61439;

    /** Reads a successful reply into the result. */
    interface Reply {
        void read(JSONObject json, ApiResult result) throws Exception;
    }

    private final ApiBase api;
    private final int requestId;

    ApiTask(ApiBase api, int requestId) {
        this.api = api;
        this.requestId = requestId;
    }

    /** Runs in the background and returns the finished result. */
    protected abstract ApiResult request();

    /** Starts the request. */
    ApiTask start() {
        executeCompat("");
        return this;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return request();
    }

    @Override
    protected void onPostExecute(Object result) {
        ResultCallback listener = api.listener;
        if (listener == null) {
            return;
        }
        ApiResult apiResult = (ApiResult) result;
        if (apiResult.getCode() == 1) {
            listener.onReturnSucceedResult(requestId, apiResult);
        } else {
            listener.onReturnFailResult(requestId, apiResult);
        }
    }

    /** Parameters with the saved token (when there is one) and the source. */
    static List<BasicNameValuePair> params() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        String token = UserSettings.Companion.getInstance().getAccessToken();
        if (StringUtils.isNotBlank(token)) {
            params.add(new BasicNameValuePair("access_token", SOURCE + token));
        }
        params.add(new BasicNameValuePair("source", SOURCE));
        return params;
    }

    static boolean isLoggedIn() {
        return StringUtils.isNotBlank(UserSettings.Companion.getInstance().getAccessToken());
    }

    /**
     * The failure of a call made without a login: nothing is sent. Its code (-61439) is what the
     * screens answer (handleSpecialCode opens the login dialog); it has no text for them to show.
     */
    static ApiResult notLogin() {
        return failure(NOT_LOGIN, "");
    }

    /**
     * A failure with the server's (or NetService's) code: in total, as LinkApi gives it, and in
     * code, as SectionApi gives it (never 1, which is success); status 2.
     */
    static ApiResult failure(int code, String message) {
        ApiResult result = new ApiResult();
        result.setStatus(2);
        result.setCode(code == 1 ? 2 : code);
        result.setTotal(code);
        result.setMessage(message);
        return result;
    }

    /** Reads the server's text of a reply as "info". */
    static void readInfo(JSONObject json, ApiResult result) {
        result.putString("info", json.optString("info"));
    }

    static ApiResult get(Context context, String path, List params, Reply reply) {
        return finish(NetService.doGet(context, LinkConfig.getApiBaseUrl() + path, params), reply);
    }

    static ApiResult post(Context context, String path, List params, Reply reply) {
        return finish(NetService.doPost(context, LinkConfig.getApiBaseUrl() + path, params), reply);
    }

    /**
     * Code and status 1 when NetService reports success, with the reply read into the result;
     * otherwise a failure with the server's code and text. A reply that cannot be read is printed
     * and leaves the result as far as it got.
     */
    static ApiResult finish(JsonResult jsonResult, Reply reply) {
        if (jsonResult.getStatus() != 1) {
            return failure(jsonResult.getCode(), jsonResult.getMessage());
        }
        ApiResult result = new ApiResult();
        result.setCode(1);
        result.setStatus(1);
        JSONObject json = jsonResult.getJson();
        if (json != null && reply != null) {
            try {
                reply.read(json, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
