/*
 * Passes the balance request to BillsApi and turns each of its answers into a RequestResult for
 * the one registered listener. The BillsApi callback is wired once in the constructor and reads
 * the listener field when an answer arrives, so setRequestListener works before or after request;
 * answers that come while no listener is set are dropped.
 */
package com.belvinia.evnenia.data;

import android.content.Context;

import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.BillsApi;
import com.belvinia.evnenia.api.ResultCallback;

/**
 * Brings the logged-in user's wallet in line with the server: request loads the balance
 * (BillsApi.loadBalance, which stores it) and tells the listener.
 */
public class UserSyncManager {

    private final BillsApi billsApi;
    private RequestListener listener;

    public UserSyncManager(Context context) {
        billsApi = new BillsApi(context);
        billsApi.setListener(new ResultCallback() {
            @Override
            public void onReturnSucceedResult(int requestId, ApiResponse response) {
                if (listener != null) {
                    listener.onSuccess(requestId, RequestResult.of(response));
                }
            }

            @Override
            public void onReturnFailResult(int requestId, ApiResponse response) {
                if (listener != null) {
                    listener.onFailure(requestId, RequestResult.of(response));
                }
            }
        });
    }

    public void setRequestListener(RequestListener listener) {
        this.listener = listener;
    }

    public void request(int requestId) {
        // The requestId goes through untouched, so the listener can match each answer to its
        // request.
        billsApi.loadBalance(requestId);
    }
}
