package com.belvinia.evnenia.view.swipe;

import com.belvinia.evnenia.entity.User;

/**
 * Actions offered by the swipe menu of a link row; position is the row's adapter position.
 */
public interface SwipeActionListener {
    /** The row's action button was tapped. */
    void onItemAction(int position);

    /** Hide everything from user (the row's poster). */
    void onBlockUser(User user, int position);

    /** Hide this link. */
    void onRemoveLink(int position);
}
