package menu;

import java.util.ArrayList;

/**
 * The items of a comment's or link's action popup.
 */
public interface CommentMenuCallback {
    void onCopy();

    void onCopyLink();

    void onShare();

    void onReply();

    void onFavorite();

    void onReport();

    /** The item holds several links (URL strings): the user picks one to open. */
    void onOpenLinks(ArrayList links);
}
