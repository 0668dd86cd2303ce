package com.belvinia.evnenia.api;

import android.content.Context;

/**
 * The chat threshold (what others pay to write to the user): ChatApi's chat condition requests
 * under the names the threshold screen uses.
 */
public class MessageLoader extends ChatApi {

    public MessageLoader(Context context) {
        super(context);
    }

    /** Loads the threshold ("ct") of the user jid; null for the logged-in user. */
    public void queryCondition(int requestId, String jid) {
        loadChatCondition(requestId, jid);
    }

    public void setCondition(int requestId, int ct) {
        setChatCondition(requestId, ct);
    }
}
