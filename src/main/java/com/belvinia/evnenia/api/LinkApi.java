/*
 * Wraps the link service's HTTP endpoints for the app. Most public methods build a parameter list,
 * send one GET or POST through NetService inside an anonymous CompatAsyncTask, and turn the
 * JsonResult into an ApiResponse that starts at code 2 and becomes 1 on success. On failure the
 * server's code goes into total and its message into message. handleResult then passes the
 * response, with the caller's requestId, to the inherited listener's success or fail callback, and
 * drops it when no listener is set. loadWhiteAppConfig, loadConfigFromFile and saveToFile share
 * the cacheFileName file and the static EvneNiaApp.tagMap, while savePoolTime answers at once
 * without any request.
 */
package com.belvinia.evnenia.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.entity.AreaInfo;
import com.belvinia.evnenia.entity.CategoryInfo;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.util.StringUtils;

import app.chat.db.UserSettings;
import app.config.LinkConfig;
import app.logging.Logger;
import app.network.BaseResult;
import app.network.CompatAsyncTask;
import app.network.JsonResult;
import app.network.NetService;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Keeps no per-request state: each call builds its own task, parameter list and response, so
 * results are told apart only by the requestId the caller passes in.
 */
public class LinkApi extends ApiBase {
    /**
     * Name of the app-private file that holds the last white-app map. loadWhiteAppConfig writes it
     * and reads it back, and a missing file is seeded with a default map.
     */
    private String cacheFileName = "whiteapp";
    public interface LinkApiMarker {

    }

    /**
     * Hands the context to ApiBase. The context and listener used by every task below are not
     * declared here and come from that base class.
     */
    public LinkApi(Context context) {
        super(context);
    }

    /**
     * 重新排序，需要根据时间来处理
     */
    private void sortLinks(ArrayList list) {
        // Sorts the list in place with a raw Comparator. compare casts both elements to Link, so
        // the list must hold only Link objects or the sort throws ClassCastException.
        Collections.sort(list, new Comparator() {
            public int compareLinks(Link obj1, Link obj2) {
                long create_time1 = obj1.getTime_into_pool();
                long create_time2 = obj2.getTime_into_pool();
                // Top links always come before others, whatever their times: a top link at time 5
                // sorts ahead of a plain link at time 9.
                if (obj1.is_top() && !obj2.is_top()) {
                    return -1;
                } else if (obj2.is_top() && !obj1.is_top()) {
                    return 1;
                }
                // Among links with the same top flag, a larger time_into_pool comes first, so
                // times 9, 5, 7 sort as 9, 7, 5; equal times return 0 and keep their relative
                // order, because Collections.sort is stable.
                if (create_time1 > create_time2) {
                    return -1;
                } else if (create_time1 < create_time2) {
                    return 1;
                }
                return 0;

            }

            @Override
            public int compare(Object o, Object t1) {
                return compareLinks((Link) o, (Link) t1);
            }
        });
    }

    /**
     * Posts one long url to the share short-url endpoint. No access token or source is sent, so
     * this works without login.
     */
    public void shortenUrl(final int requestId, final String url) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                // Starts as failure (2), so any path that never reaches the success branch ends in
                // onReturnFailResult.
                response.setCode(2);
                List httpParams = new ArrayList();
                httpParams.add(new BasicNameValuePair("url", url));
                JsonResult result1 = NetService.doPost(context, LinkConfig.getApiBaseUrl() + "api/v3/share/shortUrl", httpParams);
                // Status 1 from NetService is the only success case. Any other status copies the
                // service's code into total and its text into message for the fail callback.
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    if (json != null) {
                        // The short url goes under the key data only when the JSON has a non-null
                        // data field. A success without it still reports code 1, just with no data
                        // string.
                        if (!json.isNull("data")) {
                            response.putString("data", json.optString("data"));
                        }
                    }
                } else {
                    // total is reused here to carry the error code, not a count.
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                // With no listener the result is dropped, but the request has already been sent.
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                // Casts the task's untyped result back to ApiResponse, which doInBackground
                // returns on every path.
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Loads the top links, optionally capped by limit, and returns them as the response list.
     * Login is optional.
     */
    public void loadTopLinks(final int requestId, final String limit) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();
                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();

                if (StringUtils.isNotBlank(access_token)) {
                    // A logged-in user's token is sent with the fixed prefix placed in front.
                    // Without a token the request goes out anonymous and still carries source.
                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;

                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                }

                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));

                // limit is sent only when it is not blank, so null or whitespace leaves the cap to
                // the server.
                if (StringUtils.isNotBlank(limit)) {
                    httpParams.add(new BasicNameValuePair("limit", limit));
                }

                JsonResult result1 = NetService.doGet(context, LinkConfig.getApiBaseUrl() + "r/top.json", httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    ArrayList links = new ArrayList();
                    // Each check covers one case: no JSON body, a null links field, a non-array
                    // value, or an empty array. Any of these leaves the empty ArrayList in place,
                    // so success always comes with a list, never null.
                    if (json != null && !json.isNull("links") && json.optJSONArray("links") != null && json.optJSONArray("links").length() > 0) {
                        // optString gives the array back as JSON text, which Gson parses into Link
                        // objects using the generic type from the TypeToken.
                        String linksStr = json.optString("links");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Link>>() {
                        }.getType();
                        // For a List type Gson builds an ArrayList, so the result fits the raw
                        // ArrayList variable.
                        links = gson.fromJson(linksStr, type);
                    }

                    response.setList(links);
                } else {
                    // On failure no list is set at all, so callers must check the code before
                    // reading the list.
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null) {
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Loads the week's hot list from the data field and parses each item as a Link. Login is
     * optional.
     */
    public void loadWeekHotComments(final int requestId) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();

                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();

                if (StringUtils.isNotBlank(access_token)) {
                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                }
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));
                // Sent as a GET with the optional token and source only; the endpoint takes no
                // paging.
                JsonResult result1 = NetService.doGet(context, LinkConfig.getApiBaseUrl() + "api/comments/week/hot/list", httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    ArrayList links = new ArrayList();
                    // Same guards as the link loaders, but on data instead of links: missing, null
                    // or empty data gives an empty list with code 1.
                    if (json != null && !json.isNull("data") && json.optJSONArray("data") != null && json.optJSONArray("data").length() > 0) {
                        String linksStr = json.optString("data");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Link>>() {
                        }.getType();
                        links = gson.fromJson(linksStr, type);
                    }

                    response.setList(links);
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null) {
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }


    /**
     * Loads the week's comments in the given sort order and parses the data array as Comment
     * objects.
     */
    public void loadWeekComments(final int requestId, final String sort) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();

                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();

                if (StringUtils.isNotBlank(access_token)) {
                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                }
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));
                // sort becomes a path segment, not a parameter: sort "hot" gives
                // api/comments/week/hot/list under the base url.
                String url = LinkConfig.getApiBaseUrl() + "api/comments/week/" + sort + "/list";
                JsonResult result1 = NetService.doGet(context, url, httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    ArrayList comments = new ArrayList();
                    if (json != null && !json.isNull("data") && json.optJSONArray("data") != null && json.optJSONArray("data").length() > 0) {
                        String commentsStr = json.optString("data");
                        Gson gson = new Gson();
                        // Items here are Comment, not Link, so the response list holds Comment
                        // objects.
                        Type type = new TypeToken<List<Comment>>() {
                        }.getType();
                        comments = gson.fromJson(commentsStr, type);
                    }

                    response.setList(comments);
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null) {
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Fetches the white-app map and merges it into EvneNiaApp.tagMap, falling back to the local
     * cache. handleResult never calls the listener, so callers get no callback from this task.
     */
    public void loadWhiteAppConfig() {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                ArrayList links = new ArrayList();
                // Requests the map with no parameters and no token, so it does not depend on
                // login.
                JsonResult result1 = NetService.doGet(context, LinkConfig.getApiBaseUrl() + "white/app/android.json", null);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    // A success with a non-empty body is merged and cached. A success with no
                    // usable body falls back to the cached file instead.
                    if (result1.getJson() != null && !TextUtils.isEmpty(result1.getJson().toString())) {
                        Type type = new TypeToken<Map<String, String>>() {
                        }.getType();
                        Map map = new Gson().fromJson(result1.getJson().toString(), type);

                        // putAll adds and overwrites keys but never removes any, so entries from
                        // an earlier load or from the file stay in tagMap.
                        EvneNiaApp.tagMap.putAll(map);

                        // The cache is rewritten only after the merge, with the same JSON text
                        // that was just merged.
                        saveToFile(result1.getJson().toString(), cacheFileName);
                    } else {
                        loadConfigFromFile(cacheFileName);
                    }
                } else {
                    // On a failed request the cached copy is merged first and then the error is
                    // recorded. No listener ever sees this response.
                    loadConfigFromFile(cacheFileName);
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null) {
                    return;
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Sends a vote on linkId for the item ids given in ids, passed on as one string. Login is
     * required.
     */
    public void voteLink(final int requestId, final int linkId, final String ids) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();
                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();
                // Without a token it returns at once with code 2, total -61439 and the message
                // "not login", and no request is made.
                if (StringUtils.isBlank(access_token)) {
                    response.setTotal(-61439);
                    response.setMessage("not login");
                    return response;
                }
                access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                httpParams.add(new BasicNameValuePair("access_token",
                        access_token));
                // linkId is sent as decimal text; ids goes through as given, with no check.
                httpParams.add(new BasicNameValuePair("linkId", "" + linkId));
                httpParams.add(new BasicNameValuePair("itemIds", ids));

                // Sent as a POST. Only the status decides success, and no data is copied into the
                // response.
                JsonResult result1 = NetService.doPost(context, LinkConfig.getApiBaseUrl() + "link/vote", httpParams);
                if (result1.getStatus() == 1) {
                    result1.getJson();
                    response.setCode(1);
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Merges the JSON map stored in the app-private file into EvneNiaApp.tagMap. An empty file adds
     * nothing.
     */
    public void loadConfigFromFile(String fileName) {
        FileInputStream input = null;
        try {
            // openFileInput reads from the app's private files directory and throws
            // FileNotFoundException when the file has never been written.
            input = context.openFileInput(fileName);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the stream in 512-byte chunks. off holds how many bytes each read returned,
            // and -1 ends the loop.
            byte[] buffer = new byte[512];
            int off = -1;
            while ((off = input.read(buffer)) != -1) {
                out.write(buffer, 0, off);
            }
            out.close();
            // Bytes are decoded with the platform default charset, the same one saveToFile uses
            // for getBytes, so text written there reads back unchanged.
            String json = new String(out.toByteArray());
            // An empty file merges nothing. A non-empty one is parsed as a string-to-string map
            // and added to tagMap, overwriting matching keys.
            if (!TextUtils.isEmpty(json)) {
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                Map map = new Gson().fromJson(json, type);

                EvneNiaApp.tagMap.putAll(map);
            }

        } catch (FileNotFoundException e) {
            // A missing file is seeded with a one-entry default map written to cacheFileName.
            // Nothing is merged into tagMap on this call, but a later load reads the seed.
            HashMap map = new HashMap();
            map.put("http://*/*.apk", "do");
            saveToFile(new Gson().toJson(map), cacheFileName);
        } catch (IOException e) {
            // Other read errors are only logged, so tagMap keeps whatever it held.
            Logger.d("LinkApi", e);
        } finally {
            // The finally block closes the input on every path. In the not-found case input is
            // still null and is skipped.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Logger.d("LinkApi", e);
                }
            }
        }
    }

    /**
     * Asks the server to remove every link in the locally stored read-later list for the current
     * user.
     */
    public void removeAllSeeLater(final int requestId) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();

                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();

                if (StringUtils.isNotBlank(access_token)) {
                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                }
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));
                // The ids come from the local read-later setting. Its key is readLaterList
                // followed by the raw, unprefixed token, so each account keeps its own list, and
                // the value is sent as one linkIds string.
                String linkIds = SettingApi.getStringValue(EvneNiaApp.appContext, SettingApi.readLaterList + UserSettings.Companion.getInstance().getAccessToken());
                httpParams.add(new BasicNameValuePair("linkIds", linkIds));
                JsonResult result1 = NetService.doPost(context, LinkConfig.getApiBaseUrl() + "users/removeSeeLaterList", httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    if (json != null) {
                        // optString returns an empty string when data is absent, so data is set
                        // whenever the body parsed.
                        response.putString("data", json.optString("data"));
                    }
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Adds linkId to the see-later list when add is true and removes it otherwise. Login is
     * required.
     */
    public void setSeeLater(final int requestId, final int linkId, final boolean add) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                // Unlike most tasks here, the code is not defaulted first but set in each branch
                // below.
                List httpParams = new ArrayList();
                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();
                if (StringUtils.isBlank(access_token)) {
                    response.setCode(2);
                    response.setTotal(-61439);
                    response.setMessage("not login");
                    return response;
                }
                access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                httpParams.add(new BasicNameValuePair("access_token",
                        access_token));
                httpParams.add(new BasicNameValuePair("linkId", "" + linkId));
                String url = "";
                // add only picks the endpoint; the parameters are the same for both.
                if (add) {
                    url = LinkConfig.getApiBaseUrl() + "users/addSeeLater";
                } else {
                    url = LinkConfig.getApiBaseUrl() + "users/removeSeeLater";
                }
                JsonResult result1 = NetService.doPost(context, url, httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    if (json != null) {
                        // The server's data text, or an empty string when it is missing, goes
                        // under data.
                        response.putString("data", json.optString("data"));
                    }
                    response.setCode(1);
                } else {
                    response.setCode(2);
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Reports ids with a numeric type to the recommend set-read endpoint by GET. Login is
     * optional.
     */
    public void setRecommendRead(final int requestId, final String ids, final int type) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();
                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();
                // With no token nothing is added here. With one, jid (the stored username) goes
                // along with the token.
                if (StringUtils.isBlank(access_token)) {

                } else {
                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;

                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                    httpParams.add(new BasicNameValuePair("jid", UserSettings.Companion.getInstance().getUsername()));
                }
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));
                httpParams.add(new BasicNameValuePair("ids", ids));
                httpParams.add(new BasicNameValuePair("type", "" + type));
                String url = LinkConfig.getApiBaseUrl() + "api/recommend/setRead";

                // Only the status is checked, so the result is held as the base type BaseResult.
                BaseResult result1 = NetService.doGet(context, url, httpParams);

                if (result1.getStatus() == 1) {
                    response.setCode(1);
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Switches the up mark on the link on the server and hands back the same link object. Login is
     * required.
     */
    public void toggleLinkUp(final int requestId, final Link link) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                List httpParams = new ArrayList();
                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();
                if (StringUtils.isBlank(access_token)) {
                    response.setCode(2);
                    response.setTotal(-61439);
                    response.setMessage("not login");
                    return response;
                }
                access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                httpParams.add(new BasicNameValuePair("access_token",
                        access_token));
                // link_id is sent only for a positive id; a zero or negative id leaves it out.
                if (link != null && link.getId() > 0) {
                    httpParams.add(new BasicNameValuePair("link_id", "" + link.getId()));
                }
                String url = "";
                // The endpoint follows the link's current has_uped flag: true posts to up.json and
                // false to removeup.json. The flag is read as the state to reach, and this method
                // never changes it.
                if (link.isHas_uped()) {
                    url = LinkConfig.getApiBaseUrl() + "links/up.json";
                } else {
                    url = LinkConfig.getApiBaseUrl() + "links/removeup.json";
                }

                BaseResult result1 = NetService.doPost(context, url, httpParams);

                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    // The same link goes back under link on both success and failure, so the fail
                    // callback also receives it.
                    response.putSerializable("link", link);
                } else {
                    response.setCode(2);
                    response.putSerializable("link", link);
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Takes the topic from the link itself. link must not be null, because getTopicId is called on
     * it directly.
     */
    public void reportLinkOperate(final int requestId, final Link link, final int action) {
        reportLinkStatistic(requestId, link, link.getTopicId(), action);
    }

    /**
     * Sends one statistic event by GET. Login is optional and jid is added only with a token.
     * topic_id is sent only when not empty, link_id and recommendCategory only for a non-null link
     * (the latter only when not empty), and action always.
     */
    public void reportLinkStatistic(final int requestId, final Link link, final String topicId, final int action) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();
                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();
                if (StringUtils.isBlank(access_token)) {

                } else {
                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                    httpParams.add(new BasicNameValuePair("jid", UserSettings.Companion.getInstance().getUsername()));
                }
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));
                if (!TextUtils.isEmpty(topicId)) {
                    httpParams.add(new BasicNameValuePair("topic_id", topicId));
                }
                if (link != null) {
                    // Unlike toggleLinkUp, the id is sent even when it is zero or negative.
                    httpParams.add(new BasicNameValuePair("link_id", String.valueOf(link.getId())));
                    if (!TextUtils.isEmpty(link.getRecommendCategory())) {
                        httpParams.add(new BasicNameValuePair("recommendCategory", link.getRecommendCategory()));
                    }
                }
                httpParams.add(new BasicNameValuePair("action", String.valueOf(action)));

                BaseResult result1 = NetService.doGet(context, LinkConfig.getApiBaseUrl() + "api/link/operate/statistic.json", httpParams);

                if (result1.getStatus() == 1) {
                    response.setCode(1);
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Writes the string (the parameter action holds the content) to an app-private file.
     * MODE_PRIVATE replaces any earlier content instead of appending.
     */
    public void saveToFile(String action, String fileName) {
        try {
            try {
                OutputStream out = context.openFileOutput(fileName, android.content.Context.MODE_PRIVATE);
                try {
                    // getBytes uses the platform default charset, which loadConfigFromFile also
                    // uses when it decodes the file.
                    out.write(action.getBytes());
                } finally {
                    // The inner finally closes the stream even when write throws, before the outer
                    // handlers run.
                    out.close();
                }

            } catch (FileNotFoundException e) {

            } catch (IOException e) {
                // A FileNotFoundException is ignored without a log, and other IO errors are only
                // logged. The outer catch logs any other Throwable, so callers never see a
                // failure.
                Logger.d("LinkApi", e);
            }
        } catch (Throwable e1) {
            Logger.d("LinkApi", e1);

        }
    }

    /**
     * Creates a news post from link's url, image, title and summary (sent as content), plus the
     * subject id and an optional topicId. Login is required.
     */
    public void createNewsLink(final int requestId, final Link link, final String topicId) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();
                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();
                if (StringUtils.isBlank(access_token)) {
                    response.setTotal(-61439);
                    response.setMessage("not login");
                    return response;
                }
                access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                httpParams.add(new BasicNameValuePair("access_token",
                        access_token));
                // Blank url, image, title or summary fields are left out, not sent empty.
                if (StringUtils.isNotBlank(link.getUrl())) {
                    httpParams.add(new BasicNameValuePair("url", link.getUrl()));
                }

                if (StringUtils.isNotBlank(link.getImg_url())) {
                    httpParams.add(new BasicNameValuePair("img_url", link.getImg_url()));
                }

                if (StringUtils.isNotBlank(link.getTitle())) {
                    httpParams.add(new BasicNameValuePair("title", link.getTitle()));
                }

                if (StringUtils.isNotBlank(link.getSummary())) {
                    httpParams.add(new BasicNameValuePair("content", link.getSummary()));
                }
                if (!TextUtils.isEmpty(topicId)) {
                    httpParams.add(new BasicNameValuePair("topicId", topicId));
                }
                // id is always sent, taken from getSubject_id, even when every other field is
                // blank.
                httpParams.add(new BasicNameValuePair("id", "" + link.getSubject_id()));

                JsonResult result1 = NetService.doPost(context, LinkConfig.getApiBaseUrl() + "r/news/create.json", httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    // On success the response JSON is parsed back into the caller's link object,
                    // which becomes the only list element. A null body still gives code 1 but no
                    // list.
                    if (json != null) {
                        link.parseJson(json);
                        ArrayList links = new ArrayList();
                        links.add(link);
                        response.setList(links);
                    }
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Creates a picture post from imgs (sent as multigraphImgs) and an optional desc. The title
     * and subject id are added only when link has a non-blank title. Login is required.
     */
    public void createPicLink(final int requestId, final Link link, final String imgs, final String desc, final String topicId) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();
                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();
                if (StringUtils.isBlank(access_token)) {
                    response.setTotal(-61439);
                    response.setMessage("not login");
                    return response;
                }
                access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                httpParams.add(new BasicNameValuePair("access_token",
                        access_token));

                httpParams.add(new BasicNameValuePair("multigraphImgs", imgs));

                if (!TextUtils.isEmpty(desc)) {
                    httpParams.add(new BasicNameValuePair("imgDescs", desc));
                }

                if (link != null) {
                    if (StringUtils.isNotBlank(link.getTitle())) {
                        httpParams.add(new BasicNameValuePair("title", link.getTitle()));
                        httpParams.add(new BasicNameValuePair("id", "" + link.getSubject_id()));
                    }
                }

                if (!TextUtils.isEmpty(topicId)) {
                    httpParams.add(new BasicNameValuePair("topicId", topicId));
                }
                // jid is always sent here, since the login check above has already passed.
                httpParams.add(new BasicNameValuePair("jid", UserSettings.Companion.getInstance().getUsername()));

                JsonResult result1 = NetService.doPost(context, LinkConfig.getApiBaseUrl() + "r/pic/create.json", httpParams);
                // The code is set after parsing, so a success with no body still reports 1, with
                // no list.
                if (result1.getStatus() == 1) {
                    JSONObject json = result1.getJson();
                    if (json != null) {
                        // link is dereferenced here without the null check used above, so a null
                        // link fails when the body is present.
                        link.parseJson(json);
                        ArrayList links = new ArrayList();
                        links.add(link);
                        response.setList(links);
                    }
                    response.setCode(1);
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Creates a short text post from link's title, subject id and optional topicId. Login is
     * required.
     */
    public void createScoffLink(final int requestId, final Link link, final String topicId) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();
                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();
                if (StringUtils.isBlank(access_token)) {
                    response.setTotal(-61439);
                    response.setMessage("not login");
                    return response;
                }
                access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                httpParams.add(new BasicNameValuePair("access_token",
                        access_token));

                if (link != null) {
                    if (StringUtils.isNotBlank(link.getTitle())) {
                        httpParams.add(new BasicNameValuePair("title", link.getTitle()));
                    }
                }
                // id is read outside the null check above, so link is required.
                httpParams.add(new BasicNameValuePair("id", "" + link.getSubject_id()));

                if (!TextUtils.isEmpty(topicId)) {
                    httpParams.add(new BasicNameValuePair("topicId", topicId));
                }

                JsonResult result1 = NetService.doPost(context, LinkConfig.getApiBaseUrl() + "r/scoff/create.json", httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    if (json != null) {
                        // The same merge-back as the other create calls: the server's fields are
                        // parsed into the caller's link, which is returned as a one-element list.
                        link.parseJson(json);
                        ArrayList links = new ArrayList();
                        links.add(link);
                        response.setList(links);
                    }
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Asks the server to drop one link from recommendations. Login is optional, and the token and
     * jid are added only when logged in.
     */
    public void deleteRecommend(final int requestId, final Link link) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();
                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();
                if (StringUtils.isBlank(access_token)) {

                } else {
                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;

                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                    httpParams.add(new BasicNameValuePair("jid", UserSettings.Companion.getInstance().getUsername()));
                }
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));
                // link must be non-null; its id is always sent as link_id.
                httpParams.add(new BasicNameValuePair("link_id", String.valueOf(link.getId())));

                JsonResult result1 = NetService.doGet(context, LinkConfig.getApiBaseUrl() + "api/link/del/recommend.json", httpParams);
                if (result1.getStatus() == 1) {
                    JSONObject json = result1.getJson();
                    // On success the text comes from the nested info field of the data object and
                    // is stored under data.
                    response.putString("data", json.optJSONObject("data").optString("info"));
                    response.setCode(1);
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            // updateProgress and onProgressUpdate only forward to the base progress hook.
            // doInBackground here never publishes progress.
            protected void updateProgress(Integer... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                updateProgress((Integer[]) values);
            }
        }.executeCompat("");
    }

    /**
     * Saves or unsaves the link on the server and updates the local saved state. Login is
     * required.
     */
    public void toggleSaveLink(final int requestId, final Link link, final boolean opt) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                List httpParams = new ArrayList();
                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();
                if (StringUtils.isBlank(access_token)) {
                    response.setCode(2);
                    response.setTotal(-61439);
                    response.setMessage("not login");
                    return response;
                }

                access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                httpParams.add(new BasicNameValuePair("access_token",
                        access_token));
                // The single link id is sent under ids.
                httpParams.add(new BasicNameValuePair("ids", "" + link.getId()));
                String url = null;
                // opt only picks the endpoint: add.json when true, del.json when false.
                if (opt) {
                    url = LinkConfig.getApiBaseUrl() + "save/add.json";
                } else {
                    url = LinkConfig.getApiBaseUrl() + "save/del.json";
                }

                BaseResult result1 = NetService.doPost(context, url, httpParams);

                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    // On success the saved flag is flipped from its current value, not set from
                    // opt, and the self collect count follows it. Saved false with a count of 3
                    // becomes saved true with 4; flipping back gives 3.
                    link.setHas_saved(!link.isHas_saved());
                    if (link.isHas_saved()) {
                        link.setSelfCollectCount(link.getSelfCollectCount() + 1);
                    } else {
                        link.setSelfCollectCount(link.getSelfCollectCount() - 1);
                    }
                    response.putSerializable("link", link);
                } else {
                    response.setCode(2);
                    // On failure the link goes back unchanged, so its flag and count still match
                    // what was shown before.
                    response.putSerializable("link", link);
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Loads one page of news for a category, with login optional.
     */
    public void loadCategoryNews(final int requestId, final AreaInfo info, final int page) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();

                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();

                if (StringUtils.isNotBlank(access_token)) {
                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                }
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));

                httpParams.add(new BasicNameValuePair("page", "" + page));
                // info must be non-null; its key is sent as the category.
                httpParams.add(new BasicNameValuePair("category", info.getKey()));
                String url = LinkConfig.getApiBaseUrl() + "api/category_news/list.json";

                JsonResult result1 = NetService.doGet(context, url, httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    ArrayList links = new ArrayList();
                    if (json != null && !json.isNull("links") && json.optJSONArray("links") != null && json.optJSONArray("links").length() > 0) {
                        String linksStr = json.optString("links");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Link>>() {
                        }.getType();
                        links = gson.fromJson(linksStr, type);
                    }
                    // maxPage is set only when the body has a non-null pages value, so callers
                    // must allow for it being absent.
                    if (json != null && !json.isNull("pages")) {
                        response.putInt("maxPage", json.optInt("pages"));
                    }

                    // The requested page is echoed back so the caller can match the list to the
                    // page it asked for.
                    response.putInt("page", page);
                    response.setList(links);
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Loads one page of the new cold list in the given order, with login optional.
     */
    public void loadColdList(final int requestId, final String order, final int page) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();

                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();

                if (StringUtils.isNotBlank(access_token)) {
                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                }
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));
                httpParams.add(new BasicNameValuePair("order", order));
                httpParams.add(new BasicNameValuePair("page", "" + page));
                JsonResult result1 = NetService.doGet(context, LinkConfig.getApiBaseUrl() + "api/new-cold-list", httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    ArrayList links = new ArrayList();
                    if (json != null && !json.isNull("links") && json.optJSONArray("links") != null && json.optJSONArray("links").length() > 0) {
                        String linksStr = json.optString("links");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Link>>() {
                        }.getType();
                        links = gson.fromJson(linksStr, type);
                    }

                    // As in loadCategoryNews the page is echoed back, but no maxPage is given
                    // here.
                    response.putInt("page", page);
                    response.setList(links);
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Loads either the user's own link list or the coldest list for a range. Login is optional.
     */
    public void loadSelfOrColdestList(final int requestId, final CategoryInfo.CateType type, final String order) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();

                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();

                if (StringUtils.isNotBlank(access_token)) {
                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                }
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));
                // order is sent under the name range, not order.
                httpParams.add(new BasicNameValuePair("range", order));

                String url = "";
                // Only FAVOURITY picks the self list; every other type, including null, goes to
                // the coldest list.
                if (type == CategoryInfo.CateType.FAVOURITY) {
                    url = "api/self-link-list";
                } else {
                    url = "api/coldest-list";
                }
                JsonResult result1 = NetService.doGet(context, LinkConfig.getApiBaseUrl() + url, httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    ArrayList links = new ArrayList();
                    if (json != null && !json.isNull("links") && json.optJSONArray("links") != null && json.optJSONArray("links").length() > 0) {
                        String linksStr = json.optString("links");
                        Gson gson = new Gson();
                        // This local type shadows the enum parameter of the same name; the
                        // comparison above has already used the parameter.
                        Type type = new TypeToken<List<Link>>() {
                        }.getType();
                        links = gson.fromJson(linksStr, type);
                    }

                    response.setList(links);
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Loads the hot list of a time range (the range name goes out as range). Login is optional.
     */
    public void getAreaList(final int requestId, final String range) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();
                String access_token = UserSettings.Companion.getInstance().getAccessToken();
                if (StringUtils.isNotBlank(access_token)) {
                    // The prefixed token is built inline instead of reassigning access_token as
                    // the sibling loaders do.
                    httpParams.add(new BasicNameValuePair("access_token", "SOURCE_KEY_PLACEHOLDER" + access_token));
                }
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));
                httpParams.add(new BasicNameValuePair("range", range));
                JsonResult result1 = NetService.doGet(context, LinkConfig.getApiBaseUrl() + "api/hot-list", httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    ArrayList links = new ArrayList();
                    // This check skips isNull, since optJSONArray already returns null when links
                    // is missing or null.
                    if (json != null && json.optJSONArray("links") != null && json.optJSONArray("links").length() > 0) {
                        links = new Gson().fromJson(json.optString("links"), new TypeToken<List<Link>>() {
                        }.getType());
                    }
                    response.setList(links);
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Keeps the pool time of the link last read as the last time into pool, then reports success.
     */
    public void savePoolTime(final int requestId, final Link link) {
        if (link != null) {
            // Runs on the caller's thread with no network call. A null link skips the save, but
            // the success callback still fires.
            SettingApi.setLastTimeIntoPool(context, String.valueOf(link.getTime_into_pool()));
        }
        if (listener != null) {
            ApiResponse response = new ApiResponse();
            // Code 1 is set by hand, since no request result exists to copy from.
            response.setCode(1);
            listener.onReturnSucceedResult(requestId, response);
        }
    }

    /**
     * Loads the user's link history. The token is optional and the request carries no paging.
     */
    public void loadHistory(final int requestId) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();

                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();

                if (StringUtils.isNotBlank(access_token)) {
                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                }
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));

                JsonResult result1 = NetService.doGet(context, LinkConfig.getApiBaseUrl() + "user/link/history/list.json", httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    ArrayList links = new ArrayList();
                    // A missing or empty links array gives an empty list with code 1, the same as
                    // the other loaders.
                    if (json != null && !json.isNull("links") && json.optJSONArray("links") != null && json.optJSONArray("links").length() > 0) {
                        String linksStr = json.optString("links");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Link>>() {
                        }.getType();
                        links = gson.fromJson(linksStr, type);
                    }

                    response.setList(links);
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Loads one page of the see-later list. The links come from the data field, not links.
     */
    public void loadSeeLaterList(final int requestId, final int page) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();

                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();

                if (StringUtils.isNotBlank(access_token)) {

                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;

                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                }
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));
                // page is sent as decimal text; the response does not echo it back.
                httpParams.add(new BasicNameValuePair("page", "" + page));

                JsonResult result1 = NetService.doGet(context, LinkConfig.getApiBaseUrl() + "users/seeLaterList", httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    ArrayList links = new ArrayList();
                    if (json != null && !json.isNull("data") && json.optJSONArray("data") != null && json.optJSONArray("data").length() > 0) {
                        String linksStr = json.optString("data");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Link>>() {
                        }.getType();
                        links = gson.fromJson(linksStr, type);
                    }

                    response.setList(links);
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Loads the full detail for link, found by id when positive and by url when not blank. The
     * caller's object is updated in place.
     */
    public void loadLinkDetail(final int requestId, final Link link) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();

                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();

                if (StringUtils.isNotBlank(access_token)) {
                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                }
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));
                if (link != null) {
                    if (link.getId() > 0) {
                        httpParams.add(new BasicNameValuePair("id", "" + link.getId()));
                    }
                    if (StringUtils.isNotBlank(link.getUrl())) {
                        httpParams.add(new BasicNameValuePair("url", "" + link.getUrl()));
                    }
                }

                JsonResult result1 = NetService.doGet(context, LinkConfig.getApiBaseUrl() + "links/show.json", httpParams);
                if (result1.getStatus() == 1) {
                    JSONObject json = result1.getJson();
                    // Success needs a non-null link object in the body. A status-1 reply without
                    // it leaves code 2 with no message, so the fail callback gets an empty error.
                    if (json != null && !json.isNull("link")) {
                        response.setCode(1);
                        // showType is saved before parseJson and written back after it, so the
                        // link keeps the caller's value whatever parseJson does to that field.
                        int showType = link.getShowType();
                        link.parseJson(json.optJSONObject("link"));
                        link.setShowType(showType);

                        response.putSerializable("link", link);
                    }
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * 计算afterTime之后有多少个新帖子
     */
    public void countNewLinks(final int requestId, final long afterTime) {
        new CompatAsyncTask() {

            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();
                // No token is sent, only source and after_time.
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));
                httpParams.add(new BasicNameValuePair("after_time", "" + afterTime));
                String url = LinkConfig.getApiBaseUrl() + "api/links/userRecommend/news/count";
                // request ids 47 and 48 use the general news count
                if (requestId == 47 || requestId == 48) {
                    url = LinkConfig.getApiBaseUrl() + "api/links/news/count.json";
                }
                JsonResult result1 = NetService.doGet(context, url, httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    // linkCount is 0 when the body or its data field is missing. optInt also gives
                    // 0 for a value it cannot read as a number.
                    response.putInt("linkCount", (json == null || json.isNull("data") ? new Integer(0) : json.optInt("data")));
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * 加载相关新闻
     */
    public void loadRelatedLinks(final int requestId, final Link info) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();
                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();
                if (StringUtils.isNotBlank(access_token)) {

                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                }
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));
                // info must be non-null; its id goes out as linkId, and this loader sends a POST.
                httpParams.add(new BasicNameValuePair("linkId", String.valueOf(info.getId())));
                String url = LinkConfig.getApiBaseUrl() + "link/relate";
                JsonResult result1 = NetService.doPost(context, url, httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    // Here the link field holds the related list. A null parse result leaves the
                    // earlier related list in place, and the updated info comes back under link.
                    if (json != null && !json.isNull("link")) {
                        String linkStr = json.optString("link");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Link>>() {
                        }.getType();
                        ArrayList links = gson.fromJson(linkStr, type);
                        if (links != null) {
                            info.setRelatedList(links);
                        }

                        // If the body has no link field the response still succeeds, but without
                        // the link entry.
                        response.putSerializable("link", info);
                    }
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Asks the server to read the title for link's url, with an optional topicId. Login is
     * required.
     */
    public void fetchLinkTitle(final int requestId, final Link link, final String topicId) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();
                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();
                if (StringUtils.isBlank(access_token)) {
                    response.setTotal(-61439);
                    response.setMessage("not login");
                    return response;
                }
                access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                httpParams.add(new BasicNameValuePair("access_token",
                        access_token));
                // url is added only for a non-null link with a non-blank url; otherwise the
                // request goes out without it.
                if (link != null && StringUtils.isNotBlank(link.getUrl())) {
                    httpParams.add(new BasicNameValuePair("url", link.getUrl()));
                }

                if (!TextUtils.isEmpty(topicId)) {
                    httpParams.add(new BasicNameValuePair("topicId", topicId));
                }
                JsonResult result1 = NetService.doGet(context, LinkConfig.getApiBaseUrl() + "r/link_title.json", httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    if (json != null) {
                        // allowEditTitle is copied only when present, then parseJson fills the
                        // rest of the same object.
                        if (!json.isNull("allowEditTitle")) {
                            link.setAllowEditTitle(json.optInt("allowEditTitle"));
                        }
                        link.parseJson(json);
                        ArrayList links = new ArrayList();
                        links.add(link);
                        response.setList(links);
                    }
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Loads one slice of a subject's links. since and after are paging bounds, count sets the page
     * size, and trim is sent as trim_user. info must be non-null.
     */
    public void loadSubjectLinks(final int requestId, final Double since, final Double after, final int count, final int trim, final Subject info) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();
                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();
                if (StringUtils.isNotBlank(access_token)) {

                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;

                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                }
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));

                if (since != null) {
                    // A hot page of a real subject (non-zero id) pages by score, sending the full
                    // double. Anything else pages by time, truncated to long: since 12.75 goes out
                    // as since_score 12.75 or since_time 12.
                    if (info.getId() != 0 && info.getPageType() == Subject.Type.HOT) {
                        httpParams.add(new BasicNameValuePair("since_score", "" + since.doubleValue()));
                    } else {
                        httpParams.add(new BasicNameValuePair("since_time", "" + since.longValue()));
                    }

                }
                // after follows the same rule as since, and either bound may be null to leave it
                // out.
                if (after != null) {
                    if (info.getId() != 0 && info.getPageType() == Subject.Type.HOT) {
                        httpParams.add(new BasicNameValuePair("after_score", "" + after.doubleValue()));
                    } else {
                        httpParams.add(new BasicNameValuePair("after_time", "" + after.longValue()));
                    }
                }

                httpParams.add(new BasicNameValuePair("count", "" + count));
                httpParams.add(new BasicNameValuePair("trim_user", "" + trim));
                String url = "";
                // Subject id 0 uses the plain path and any other id uses the v2 path: uri "x"
                // gives x.json or v2/x.json under the base url.
                if (info.getId() == 0) {
                    url = LinkConfig.getApiBaseUrl() + info.getUri() + ".json";
                } else {
                    url = LinkConfig.getApiBaseUrl() + "v2/" + info.getUri() + ".json";
                }
                JsonResult result1 = NetService.doGet(context, url, httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    ArrayList links = new ArrayList();
                    if (json != null && !json.isNull("links") && json.optJSONArray("links") != null && json.optJSONArray("links").length() > 0) {
                        String linksStr = json.optString("links");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Link>>() {
                        }.getType();
                        links = gson.fromJson(linksStr, type);
                    }

                    response.setList(links);
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Loads the user-recommend feed between optional time bounds. refererId is not sent.
     */
    public void loadUserRecommend(final int requestId, final Double since, final Double after, final String refererId) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();
                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();
                if (StringUtils.isNotBlank(access_token)) {

                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;

                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                }
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));

                // Bounds are truncated to whole numbers: since 1500.9 goes out as since_time 1500,
                // and a null bound is left out.
                if (since != null) {
                    httpParams.add(new BasicNameValuePair("since_time", "" + since.longValue()));
                }
                if (after != null) {
                    httpParams.add(new BasicNameValuePair("after_time", "" + after.longValue()));
                }
                String url = "";
                url = LinkConfig.getApiBaseUrl() + "api/links/userRecommend";
                JsonResult result1 = NetService.doGet(context, url, httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    ArrayList links = new ArrayList();
                    if (json != null && !json.isNull("links") && json.optJSONArray("links") != null && json.optJSONArray("links").length() > 0) {
                        String linksStr = json.optString("links");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Link>>() {
                        }.getType();
                        links = gson.fromJson(linksStr, type);
                    }

                    response.setList(links);
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Loads one page of old links, hot or cold, in the given order. Login is optional.
     */
    public void loadOldLinks(final int requestId, final CategoryInfo.CateType cate, final String order, final int page) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();
                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();
                if (StringUtils.isNotBlank(access_token)) {

                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                }
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));
                httpParams.add(new BasicNameValuePair("page", "" + page));
                httpParams.add(new BasicNameValuePair("order", order));
                String url = "";
                // Only OLDHOT picks the hot list; any other value, including null, goes to the
                // cold list.
                if (cate == CategoryInfo.CateType.OLDHOT) {
                    url = LinkConfig.getApiBaseUrl() + "api/old-hot-list";
                } else {
                    url = LinkConfig.getApiBaseUrl() + "api/old-cold-list";
                }

                JsonResult result1 = NetService.doGet(context, url, httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    ArrayList links = new ArrayList();
                    if (json != null && !json.isNull("links") && json.optJSONArray("links") != null && json.optJSONArray("links").length() > 0) {
                        String linksStr = json.optString("links");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Link>>() {
                        }.getType();
                        links = gson.fromJson(linksStr, type);
                    }
                    response.putInt("page", page);
                    response.setList(links);
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Loads hot links between two times. Both bounds are always sent.
     */
    public void loadHotRange(final int requestId, final Long maxTime, final Long minTime) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();
                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();
                if (StringUtils.isNotBlank(access_token)) {

                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                }
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));
                // String.valueOf gives the Long's decimal text; the extra empty-string join
                // changes nothing.
                httpParams.add(new BasicNameValuePair("maxTime", "" + String.valueOf(maxTime)));
                httpParams.add(new BasicNameValuePair("minTime", "" + String.valueOf(minTime)));
                String url = "";
                url = LinkConfig.getApiBaseUrl() + "api/hot/range";
                JsonResult result1 = NetService.doGet(context, url, httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    ArrayList links = new ArrayList();
                    // The list sits one level down, in data.links. With no data object setList is
                    // never called, so the success carries no list.
                    if (json != null && !json.isNull("data")) {
                        JSONObject dataJson = json.optJSONObject("data");
                        if (dataJson != null && !dataJson.isNull("links") && dataJson.optJSONArray("links") != null && dataJson.optJSONArray("links").length() > 0) {
                            String linksStr = dataJson.optString("links");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<Link>>() {
                            }.getType();
                            links = gson.fromJson(linksStr, type);
                        }
                        response.setList(links);
                    }
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * 加载推荐帖子
     */
    public void loadRecommendHot(final int requestId, final int brushType) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);
                List httpParams = new ArrayList();
                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();
                if (StringUtils.isBlank(access_token)) {

                } else {
                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                    httpParams.add(new BasicNameValuePair("jid", UserSettings.Companion.getInstance().getUsername()));
                }
                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));
                // brushType is passed through and brush is fixed at 1 for this call.
                httpParams.add(new BasicNameValuePair("brushType", "" + brushType));
                httpParams.add(new BasicNameValuePair("brush", "1"));

                String url = "";
                url = LinkConfig.getApiBaseUrl() + "api/hot/recommend.json";
                JsonResult result1 = NetService.doGet(context, url, httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    if (json != null) {
                        ArrayList links = new ArrayList();
                        // Only a present, non-empty recommends array is parsed; otherwise the
                        // success carries an empty list.
                        if (!json.isNull("recommends") && json.optJSONArray("recommends") != null && json.optJSONArray("recommends").length() > 0) {
                            String linksStr = json.optString("recommends");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<Link>>() {
                            }.getType();
                            ArrayList temp = gson.fromJson(linksStr, type);
                            // Every parsed item is marked as a recommendation before it is added.
                            for (Object obj : temp) {
                                Link link = (Link) obj;
                                link.setRecomment(true);
                                links.add(link);
                            }
                        }

                        response.setList(links);
                    }
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

    /**
     * Loads the recommend feed and merges the recommendations with the regular links. How they are
     * combined depends on brush. Login is optional.
     */
    public void loadRecommendMerged(final int requestId, final Double after, final int brush, final int brushType) {
        new CompatAsyncTask() {
            @Override
            protected ApiResponse doInBackground(Object... params) {
                ApiResponse response = new ApiResponse();
                response.setCode(2);

                List httpParams = new ArrayList();
                UserSettings manager = UserSettings.Companion.getInstance();
                String access_token = manager.getAccessToken();
                if (StringUtils.isBlank(access_token)) {

                } else {
                    access_token = "SOURCE_KEY_PLACEHOLDER" + access_token;
                    httpParams.add(new BasicNameValuePair("access_token",
                            access_token));
                    httpParams.add(new BasicNameValuePair("jid", UserSettings.Companion.getInstance().getUsername()));
                }

                httpParams.add(new BasicNameValuePair("source", "SOURCE_KEY_PLACEHOLDER"));

                httpParams.add(new BasicNameValuePair("brush", "" + brush));
                httpParams.add(new BasicNameValuePair("brushType", "" + brushType));
                // after is unboxed for this comparison, so it must be non-null. A value of 0
                // leaves out after_time, and other values are truncated, so 1500.9 is sent as
                // 1500.
                if (after != 0)
                    httpParams.add(new BasicNameValuePair("after_time", "" + after.longValue()));// 加载afterTime 之后的


                String url = "";
                url = LinkConfig.getApiBaseUrl() + "api/hot/recommend.json";

                JsonResult result1 = NetService.doGet(context, url, httpParams);
                if (result1.getStatus() == 1) {
                    response.setCode(1);
                    JSONObject json = result1.getJson();
                    if (json != null) {
                        ArrayList dataList = new ArrayList();
                        // Recommends are parsed whenever the field is non-null, and each is marked
                        // as a recommendation.
                        if (!json.isNull("recommends")) {
                            String linksStr = json.optString("recommends");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<Link>>() {
                            }.getType();
                            ArrayList temp = gson.fromJson(linksStr, type);

                            for (Object obj : temp) {
                                Link link = (Link) obj;
                                link.setRecomment(true);
                                dataList.add(link);
                            }
                        }

                        ArrayList links = new ArrayList();
                        // Regular links use the usual guards, so a missing or empty array leaves
                        // an empty list.
                        if (!json.isNull("links") && json.optJSONArray("links") != null && json.optJSONArray("links").length() > 0) {
                            String linksStr = json.optString("links");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<Link>>() {
                            }.getType();
                            links = gson.fromJson(linksStr, type);
                        }

                        // With brush 0 the recommends are appended to the links, duplicates are
                        // dropped, the list is re-sorted if any recommends came back, and the
                        // first ordinary link is flagged. With any other brush, non-empty
                        // recommends are put in front unchanged.
                        if (brush == 0 && dataList.size() >= 0) {
                            links.addAll(dataList);
                            //LinkedHashSet可以保持顺序地去重
                            Set set = new LinkedHashSet();
                            // Duplicates are decided by Link's equals and hashCode. The earlier
                            // copy is kept, and links come before the appended recommends.
                            set.addAll(links);
                            links.clear();
                            links.addAll(set);
                            if (dataList.size() > 0) {
                                // sortLinks puts top links first, then newer pool times first, so
                                // the recommends mix into the regular links by time.
                                sortLinks(links);
                            }
                            if (links.size() > 0) {
                                // Only the first link that is not top, not break and not a
                                // recommendation is flagged: in T (top), R (recommend), L1, L2,
                                // only L1 gets setFirst(true).
                                for (Object obj : links) {
                                    Link link = (Link) obj;
                                    if (!link.is_top() && !link.is_break() && !link.isRecomment()) {
                                        link.setFirst(true);
                                        break;
                                    }
                                }
                            }
                        } else if (dataList.size() > 0) {
                            // Example: links L1, L2 and recommends R1 with brush 1 give R1, L1,
                            // L2, with no dedup and no sort.
                            links.addAll(0, dataList);
                        }

                        // The merged list is set only when the body is present; a success with no
                        // body carries no list.
                        response.setList(links);
                    }
                } else {
                    response.setTotal(result1.getCode());
                    response.setMessage(result1.getMessage());
                }
                return response;
            }

            protected void handleResult(ApiResponse response) {
                if (listener == null){
                    return;
                }
                if (response.getCode() == 1) {
                    listener.onReturnSucceedResult(requestId, response);
                } else {
                    listener.onReturnFailResult(requestId, response);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResult((ApiResponse) o);
            }

        }.executeCompat("");
    }

}
