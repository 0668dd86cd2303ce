package com.belvinia.evnenia.api;

/**
 * Result callback of the Api classes in the ApiResult form (set with ApiBase.setCallback). The
 * two pairs of names are the same events: onReturnSucceedResult/onReturnFailResult hand on to
 * onSuccess/onFailure unless overridden. On failure the result's code is the server's code.
 */
public interface ApiCallback {

	default <T> void onSuccess(int requestCode, ApiResult<T> result) {
	}

	default <T> void onFailure(int requestCode, ApiResult<T> result) {
	}

	default <T> void onReturnSucceedResult(int requestCode, ApiResult<T> result) {
		onSuccess(requestCode, result);
	}

	default <T> void onReturnFailResult(int requestCode, ApiResult<T> result) {
		onFailure(requestCode, result);
	}
}
