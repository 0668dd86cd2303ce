package app.share;

/**
 * The view side of SharePresenter: the share popup and the main presenter hand one in. The
 * presenter reports nothing back to it yet, so it has no members.
 */
public interface ShareCallback {
}
