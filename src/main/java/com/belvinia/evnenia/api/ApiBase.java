package com.belvinia.evnenia.api;

import android.content.Context;

public abstract class ApiBase {
    protected Context context;
    /**
     * Stays null until setListener is called.
     */
    protected ResultCallback listener;

    public ApiBase(Context context) {
        this.context = context;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }
}
