package listener;

import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.PersonComment;

/**
 * Actions taken on the link and comment rows of a list, handed to the screen that owns the list.
 */
public interface LinkActionListener {
    /** Vote the link up, or take the vote back. */
    void onUp(Link link);

    /** Save the link, or unsave it. */
    void onSave(Link link);

    /** Load the related links of a row whose related list is empty. */
    default void onLoadRelated(Link link) {
    }

    /** Hide (report) the link. */
    default void onHideLink(Link link) {
    }

    void onCommentClick(PersonComment comment);

    /** Save the comment, or unsave it. */
    void onFavorite(PersonComment comment);

    /** Vote on the comment: 1 up, -1 down. */
    void onVote(PersonComment comment, int value);
}
