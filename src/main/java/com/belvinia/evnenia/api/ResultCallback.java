/*
 * Receives an operation's code and response, on success or on failure.
 */
package com.belvinia.evnenia.api;

public interface ResultCallback {
     void onReturnSucceedResult(int operationCode, ApiResponse response);

     void onReturnFailResult(int operationCode, ApiResponse response);

}
