package listener;

import com.belvinia.evnenia.entity.Comment;

/**
 * The follow-feed (dynamic) list as its presenter and adapter see it.
 */
public interface CommentActionListener {
    /** A page was loaded: code 4 is the first page, 5 a further one; size is how many came. */
    void onListLoaded(int code, int size);

    /** An action on a row succeeded; data is the updated link or comment, or a message. */
    void onSucceeded(int code, Object data);

    /** A request failed with the server's status and message. */
    void onFailed(int code, int total, String msg);

    /** Reply to a comment of the feed. */
    void onReply(Comment comment);
}
