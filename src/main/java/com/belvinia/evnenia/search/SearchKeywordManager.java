/*
 * Sends a keyword search through SearchApi and turns the reply into a SearchKeywordResult for a
 * KeywordResultCallback. search stores the words and issues the request with SEARCH_CODE. The
 * constructor registers this object as SearchApi's callback, so the reply comes back to
 * onReturnSucceedResult or onReturnFailResult, which ignore any other id. The callback must be set
 * before the reply arrives, or the result is dropped.
 */
package com.belvinia.evnenia.search;

import android.content.Context;

import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.api.SearchApi;
import com.belvinia.evnenia.entity.SearchKeywordResult;

import java.io.Serializable;

import org.json.JSONObject;

public class SearchKeywordManager implements ApiCallback, Serializable {
    public static final int SEARCH_CODE = 1;

    public static final String TAG = "SearchManager";

    private Context context;
    private SearchApi searchApi;
    private KeywordResultCallback resultCallBack;

    private String words;  //当前搜索的关键字

    public SearchKeywordManager(Context context) {
        this.context = context;
        this.searchApi = new SearchApi(this.context);
        searchApi.setCallback(this);
    }

    public KeywordResultCallback getResultCallBack() {
        return resultCallBack;
    }

    public String getWords() {
        return words;
    }

    @Override
    public <T> void onReturnFailResult(int id, ApiResult<T> result) {
        // A null result object is reported as code -999 with an empty message, so the callback
        // always receives some error code.
        if (SEARCH_CODE == id) {
            if (result != null) {
                if (resultCallBack != null) {
                    resultCallBack.error(result.getCode(), result.getMessage());
                }
            } else if (resultCallBack != null) {
                resultCallBack.error(-999, "");
            }
        }
    }

    @Override
    public <T> void onReturnSucceedResult(int id, ApiResult<T> result) {
        if (SEARCH_CODE == id) {
            // A reply with no data list is treated as a failure: code -999 with a resource
            // message, then an early return.
            if (result.getData() == null) {
                if (resultCallBack != null) {
                    resultCallBack.error(-999, context.getString(2131558570));
                }
                return;
            }
            // Only the first element is read, and it must be a JSONObject. parseJson's return
            // value replaces the new instance, and a null return from it takes the error branch
            // below.
            JSONObject jsonObject = (JSONObject) result.getData().get(0);
            SearchKeywordResult searchResult = new SearchKeywordResult();
            searchResult = searchResult.parseJson(jsonObject);
            if (searchResult != null) {
                if (resultCallBack != null) {
                    resultCallBack.onResult(searchResult);
                }
            } else {
                if (resultCallBack != null) {
                    resultCallBack.error(-999, context.getString(2131558570));
                }
            }
        }
    }

    /**
     * The words are stored before the request goes out, so getWords returns them while the reply
     * is pending.
     */
    public void search(String words, boolean isIncludeContext) {
        setWords(words);
        searchApi.search(SEARCH_CODE, words, isIncludeContext);
    }

    public void setResultCallBack(KeywordResultCallback resultCallBack) {
        this.resultCallBack = resultCallBack;
    }

    public void setWords(String words) {
        this.words = words;
    }
}
