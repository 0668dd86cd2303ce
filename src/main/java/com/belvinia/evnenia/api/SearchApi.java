package com.belvinia.evnenia.api;

import android.content.Context;

import com.belvinia.evnenia.entity.SearchResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 搜索. Every search answers with one SearchResult (the reply's "data" object) as the only entry
 * of the result's list; the keyword suggestions answer with the reply object itself. The type is
 * SearchResult's: "1" all, "2" links, "3" users, "6" saved comments, "7"/"8" a section's links,
 * "9" a section's banned users, "10" sections.
 */
public class SearchApi extends ApiBase {

    public SearchApi(Context context) {
        super(context);
    }

    /** Everything at once: links, users and sections. */
    public void searchAll(int requestId, String words, String type) {
        search(requestId, words, type, params -> {
        });
    }

    /** Links, or a section's links (sectionId), page by page. */
    public void searchLinks(int requestId, String words, String sectionId, String type, final int page) {
        search(requestId, words, type, params -> {
            params.add(new BasicNameValuePair("sectionId", sectionId));
            params.add(new BasicNameValuePair("page", String.valueOf(page)));
        });
    }

    /** The banned users of a section. */
    public void searchBannedUsers(int requestId, String words, String sectionId, String type) {
        search(requestId, words, type, params -> params.add(new BasicNameValuePair("sectionId", sectionId)));
    }

    public void searchSections(int requestId, String words, String type) {
        search(requestId, words, type, params -> {
        });
    }

    /** The logged-in user's saved comments, after the one with sinceId. */
    public void searchUsers(int requestId, String words, String type, final int sinceId) {
        search(requestId, words, type, params -> {
            if (sinceId != 0) {
                params.add(new BasicNameValuePair("sinceId", String.valueOf(sinceId)));
            }
        });
    }

    /** Links or users with the time, category and hot filters, page by page. */
    public void searchByType(int requestId, String words, String type, final String time, final String category,
                             final int page, final String hotFilter) {
        search(requestId, words, type, params -> {
            params.add(new BasicNameValuePair("time", time));
            params.add(new BasicNameValuePair("category", category));
            params.add(new BasicNameValuePair("page", String.valueOf(page)));
            params.add(new BasicNameValuePair("hot", hotFilter));
        });
    }

    public void search(int requestId, String words, String sectionId, String type, int page) {
        searchLinks(requestId, words, sectionId, type, page);
    }

    public void search(int requestId, String words, String sectionId, String type) {
        searchBannedUsers(requestId, words, sectionId, type);
    }

    public void search(int requestId, String words, String type, int sinceId) {
        searchUsers(requestId, words, type, sinceId);
    }

    public void search(int requestId, String words, String type, String time, String category, int page, String hotFilter) {
        searchByType(requestId, words, type, time, category, page, hotFilter);
    }

    public void search(int requestId, String words, boolean fromIntent) {
        suggestKeywords(requestId, words, fromIntent);
    }

    /**
     * Keywords that start like words; the reply (keywords, isShow, object: total and resultList)
     * is the only entry of the result's list.
     */
    public void suggestKeywords(final int requestId, final String words, final boolean fromIntent) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("words", words));
                params.add(new BasicNameValuePair("fromIntent", fromIntent ? "1" : "0"));
                return ApiTask.get(context, "search/suggest.json", params, (json, result) -> {
                    ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                    list.add(json);
                    result.setList(list);
                });
            }
        }.start();
    }

    private interface Params {
        void add(List<BasicNameValuePair> params);
    }

    private void search(final int requestId, final String words, final String type, final Params extra) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("words", words));
                params.add(new BasicNameValuePair("type", type));
                extra.add(params);
                return ApiTask.get(context, "search.json", params, (json, result) -> {
                    SearchResult searchResult = new SearchResult();
                    JSONObject data = json.optJSONObject("data");
                    searchResult.parseJson(data != null ? data : json);
                    ArrayList<SearchResult> list = new ArrayList<SearchResult>();
                    list.add(searchResult);
                    result.setList(list);
                });
            }
        }.start();
    }
}
