/*
 * Parsed search keyword response: keyword, show flag, code, description, a total count and a list
 * of distinct texts. parseJson fills these from one JSON object and returns the same instance, so
 * it can be chained after construction.
 */
package com.belvinia.evnenia.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索的关键词结果
 */
public class SearchKeywordResult {

	private static final String  TAG = "SearchKeywordResult";
	protected String keyword;
	protected boolean isShow;

	protected int code;
	protected String description;
	protected int count;
	protected List<String> textListList;

	public int getCode() {
		return code;
	}

	public int getCount() {
		return count;
	}

	public String getDescription() {
		return description;
	}

	public String getKeyword() {
		return keyword;
	}

	public List<String> getTextListList() {
		return textListList;
	}

	public boolean isShow() {
		return isShow;
	}

	/**
	 * When missing, keyword and isShow fall back to an empty string and false, while code and
	 * description keep their current values. When the nested object exists, count comes from its
	 * "total" key, and is 0 if that key is absent.
	 */
	public SearchKeywordResult parseJson(JSONObject json) {
		if (json != null) {
			keyword = json.optString("keywords");
			isShow = json.optBoolean("isShow");
			code = json.optInt("code", code);
			description = json.optString("description", description);

			JSONObject object = json.optJSONObject("object");
			if (object != null) {
				count = object.optInt("total");
				if (!object.isNull("resultList")) {
					JSONArray array = object.optJSONArray("resultList");
					// The list is replaced only for a non-empty array, so an empty or missing
					// array keeps the previous list, which starts as null. Each element must be an
					// object. Empty texts are skipped and repeats are dropped in first-seen order,
					// so texts a, empty, a, b give [a, b].
					if (array != null && array.length() > 0) {
						textListList = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject temp = (JSONObject) array.opt(i);
							String temptext = temp.optString("text");
							if (!TextUtils.isEmpty(temptext)
									&& !textListList.contains(temptext)) {
								textListList.add(temptext);
							}

						}

					}
				}

			}
		}
		return this;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setDescription(String description) {
		this.description = description;
	}


	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public void setTextListList(List<String> textListList) {
		this.textListList = textListList;
	}

}
