package com.belvinia.evnenia.callback.listener;

/**
 * Results of the requests a link list's adapter makes for its rows (votes, saves, follows).
 */
public interface LinkEventListener {
    void onRequestError(int type, int code, String msg);

    void onRequestDone(int type, Object result);
}
