package com.belvinia.evnenia.data;

/**
 * Result callback of a data request (UserSyncManager): the request id and the result.
 */
public interface RequestListener {

    <T> void onSuccess(int requestId, RequestResult<T> result);

    <T> void onFailure(int requestId, RequestResult<T> result);
}
