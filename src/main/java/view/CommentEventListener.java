package view;

import com.belvinia.evnenia.entity.Comment;

/**
 * A link's comment page as CommentPresenter sees it. Each call carries the request type it
 * answers.
 */
public interface CommentEventListener {
    /** A load of the comments is starting. */
    void resetView();

    /** The link and its comment tree were loaded. */
    void onLoadFinished();

    /** The comment tree was (re)loaded in another order or around a comment. */
    void onRequestDone(int type);

    /** The link's details were loaded. */
    void onLinkDetailLoaded();

    /** An action succeeded; data is the posted comments, or null. */
    void onSucceeded(int type, Object data);

    /** A comment's vote or saved state changed. */
    void onCommentUpdated(int type, Comment comment, boolean success);

    /** The link was reported (or the report failed). */
    void onReportResult(boolean success);

    /** A request failed with the server's status and message. */
    void onFailed(int type, int code, String msg);
}
