package callback;

import com.belvinia.evnenia.entity.PersonComment;

/**
 * A list of the user's actions (ups, saves, comments, published links) as MyActionPresenter sees
 * it. Each call carries the request code it answers.
 */
public interface MyActionView {
    /** The server's total for the list was loaded. */
    void onTotalCount(int requestCode, int count);

    /** A further page was added; size is how many came (0 at the end). */
    void onListAppended(int requestCode, int size);

    /** The first page replaced the list. */
    void onListRefreshed(int requestCode, int size);

    /** An action (vote, save, hide, ...) succeeded; data is its result or message. */
    void onActionDone(int requestCode, Object data);

    /** A request failed with the server's status and message. */
    void showError(int requestCode, int code, String msg);

    /** A comment of the list was tapped or posted. */
    void onCommentClick(PersonComment comment);
}
