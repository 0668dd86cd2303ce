package ui;

import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.VersionInfo;

/**
 * The main screen as MainPresenter sees it.
 */
public interface MainView {
    /** A request failed; msg may be empty. 401 means the session ended. */
    void onRequestError(int code, String msg);

    void showUpgradeDialog(VersionInfo versionInfo);

    /** Counts of advice, comment replies and unread chat messages. */
    void onMessageCountChanged(int advise, int comment, int msgCount, boolean userInfoLoaded);

    /** A link asked for by id has been loaded and should be opened. */
    void onLinkClick(Link link);

    /** The home tab's dot follows whether download tasks exist. */
    void updateMessageBadge();
}
