/*
 * Callback receiving a SearchKeywordResult, or an error code and message.
 */
package app.search.history;

import com.belvinia.evnenia.entity.SearchKeywordResult;

public interface SearchKeywordListener {
    void onResult(SearchKeywordResult result);
    void onError(int code, String msg);
}
