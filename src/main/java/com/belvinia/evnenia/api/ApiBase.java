/*
 * Base for API classes, holding a Context and the one ResultCallback that receives results; each
 * setter replaces that callback. The ApiCallback form is wrapped so that each ApiResponse reaches
 * the caller as an ApiResult.
 */
package com.belvinia.evnenia.api;

import android.content.Context;

public abstract class ApiBase {
    protected Context context;
    protected ResultCallback listener;

    public ApiBase(Context context) {
        this.context = context;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void setCallback(ResultCallback listener) {
        setListener(listener);
    }

    /**
     * Results go to callback in the ApiResult form; on failure its code is the server's code.
     */
    public void setCallback(final ApiCallback callback) {
        // Passing null clears the listener rather than wrapping null.
        this.listener = callback == null ? null : new ResultCallback() {
            @Override
            public void onReturnSucceedResult(int operationCode, ApiResponse response) {
                callback.onReturnSucceedResult(operationCode, ApiResult.from(response));
            }

            @Override
            public void onReturnFailResult(int operationCode, ApiResponse response) {
                ApiResult result = ApiResult.from(response);
                // Status 0 with a non-zero total copies the total into the code: status 0 and
                // total 404 give code 404; any other status keeps the code that ApiResult.from
                // set.
                if (result.getStatus() == 0 && result.getTotal() != 0) {
                    result.setCode(result.getTotal());
                }
                callback.onReturnFailResult(operationCode, result);
            }
        };
    }

    public void setResultListener(ApiResultListener listener) {
        setCallback(listener);
    }
}
