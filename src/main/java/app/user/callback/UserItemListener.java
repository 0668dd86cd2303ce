/*
 * Callbacks for a position being selected or removed, or for an action on a User.
 */
package app.user.callback;

import com.belvinia.evnenia.entity.User;

public interface UserItemListener {
    void onPositionSelected(int position);

    void onUserAction(User user, int position);

    void onPositionRemoved(int position);
}
