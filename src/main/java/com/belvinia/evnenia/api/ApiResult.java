package com.belvinia.evnenia.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.network.NetService;

/**
 * ApiResponse with a typed list. Code 1 is success and 2 failure; on failure total holds the
 * server's code (or NetService's local one) and message its text.
 */
public class ApiResult<T> extends ApiResponse {

	/**
	 * The same result as an ApiResult; a plain ApiResponse is copied into a new one.
	 */
	static ApiResult from(ApiResponse response) {
		if (response instanceof ApiResult) {
			return (ApiResult) response;
		}
		ApiResult result = new ApiResult();
		if (response != null) {
			result.extras.putAll(response.extras);
			result.setList(response.getList());
			result.setTotal(response.getTotal());
			result.setMessage(response.getMessage());
			result.setCode(response.getCode());
			result.setStatus(response.getStatus());
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public ArrayList<T> getList() {
		List list = super.getList();
		if (list == null || list instanceof ArrayList) {
			return (ArrayList<T>) list;
		}
		return new ArrayList<T>(list);
	}

	public ArrayList<T> getData() {
		return getList();
	}

	public int getInt(String key, int defValue) {
		return getIntWithDefault(key, defValue);
	}

	/**
	 * The message to show for a failure: the server's text, else the local text for its code.
	 */
	public String errorMessage() {
		if (!TextUtils.isEmpty(getMessage())) {
			return getMessage();
		}
		return NetService.getErrorMessage(getTotal());
	}
}
