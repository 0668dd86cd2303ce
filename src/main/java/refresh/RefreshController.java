package refresh;

import com.belvinia.evnenia.util.TypeUtil.RefreshState;

/**
 * What the fragments of a screen ask of their host activity. A host that has no use for a call
 * leaves it as it is here, doing nothing.
 */
public interface RefreshController {
    /** Opens the reply input for a comment (PersonComment, Comment or RemindMessage). */
    default void openReply(Object comment) {
    }

    /** Reloads the unread message counts. */
    default void onRefreshMessages() {
    }

    /** A message tab was shown: marks its messages read (index -1 marks all). */
    default void onMessageTabSelected(int index) {
    }

    /** The refresh state of the shown link list changed. */
    default void onRefreshStateChanged(RefreshState state) {
    }

    /** Opens search; type 205 searches topics. */
    default void openSearch(int type) {
    }
}
