/*
 * Callback handed a ready SearchManager, or an error code and message.
 */
package app.search.history;

import com.belvinia.evnenia.activity.search.SearchManager;

public interface SearchManagerListener {
    void onManagerReady(SearchManager manager);
    void onError(int code, String msg);
}
