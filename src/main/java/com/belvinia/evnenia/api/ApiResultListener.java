package com.belvinia.evnenia.api;

/**
 * The name some screens give ApiCallback; set with ApiBase.setResultListener.
 */
public interface ApiResultListener extends ApiCallback {
}
