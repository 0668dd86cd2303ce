/*
 * Requests keyword suggestions through SearchApi and forwards the outcome to one
 * SearchKeywordListener. search stores the words and sends the request under SEARCH_CODE. The API
 * calls back into this object, which ignores other request codes, parses the reply and reports a
 * result or an error. A listener set after the reply arrives misses it.
 */
package com.belvinia.evnenia.activity.search;

import android.content.Context;

import app.search.history.SearchKeywordListener;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.SearchApi;
import com.belvinia.evnenia.entity.SearchKeywordResult;

import java.io.Serializable;

import org.json.JSONObject;

public class SearchKeywordManager implements ResultCallback, Serializable {

	public static final String TAG = "SearchManager";
	public static final int SEARCH_CODE = 1;

	private Context context;
	private SearchApi searchApi;
	private SearchKeywordListener resultCallBack;

	private String words;

	/**
	 * Registers itself as the API's listener, so replies come back to the two callbacks below.
	 */
	public SearchKeywordManager(Context context) {
		this.context = context;
		searchApi = new SearchApi(context);
		searchApi.setListener(this);
	}

	public SearchKeywordListener getResultCallBack() {
		return resultCallBack;
	}

	public String getWords() {
		return words;
	}

	@Override
	public void onReturnFailResult(int requestCode, ApiResponse result) {
		if (SEARCH_CODE == requestCode) {
			// The response's total is passed as the error code; with no response at all the code
			// is -999 and the message empty.
			if (result != null) {
				if (resultCallBack != null)
					resultCallBack.onError(result.getTotal(), result.getMessage());
			} else if (resultCallBack != null)
				resultCallBack.onError(-999, "");
		}
	}

	@Override
	public void onReturnSucceedResult(int requestCode, ApiResponse result) {
		if (SEARCH_CODE == requestCode) {
			if (result.getList() != null) {
				// The first list entry must be a JSONObject, and an empty list fails on get(0).
				JSONObject json = (JSONObject) result.getList().get(0);
				SearchKeywordResult searchResult = new SearchKeywordResult()
						.parseJson(json);
				// A reply that does not parse counts as a failure and reports the localized
				// search-failed text.
				if (searchResult != null) {
					if (resultCallBack != null)
						resultCallBack.onResult(searchResult);
				} else {
					if (resultCallBack != null)
						resultCallBack.onError(-999, context.getString(R.string.search_failed));
				}
			} else {
				if (resultCallBack != null)
					resultCallBack.onError(-999, context.getString(R.string.search_failed));
			}

		}

	}

	public void search(String keyWords, boolean from_intent) {
		setWords(keyWords);
		searchApi.suggestKeywords(SEARCH_CODE, keyWords, from_intent);
	}

	public void setResultCallBack(SearchKeywordListener resultCallBack) {
		this.resultCallBack = resultCallBack;
	}

	public void setWords(String keyWords) {
		this.words = keyWords;
	}

}
