package callback;

import com.belvinia.evnenia.util.TypeUtil.RefreshState;

import java.util.ArrayList;

/**
 * Results of LinkPresenter's list requests. Each call carries the request code it answers.
 */
public interface RequestCallback {
    /** A list was loaded; count is how many new items it brought (0 at the end). */
    void onListResult(int requestCode, ArrayList list, int count);

    /** A single result, usually the updated link, or null. */
    default void onLinkResult(int requestCode, Object result) {
    }

    /** The refresh state of the list changed. */
    void setRefreshState(RefreshState state);

    /** A request failed with the server's status and message. */
    void onFailResult(int requestCode, int code, String msg);
}
