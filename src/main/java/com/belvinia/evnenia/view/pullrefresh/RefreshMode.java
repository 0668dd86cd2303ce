package com.belvinia.evnenia.view.pullrefresh;

/**
 * Enum containing the possible modes of a View which uses PullToRefresh.
 */
public enum RefreshMode {

    /**
     * Disable all Pull-to-Refresh gesture and Refreshing handling
     */
    DISABLED,

    /**
     * Only allow the user to Pull from the start of the Refreshable View to refresh.
     */
    PULL_FROM_START,

    /**
     * Only allow the user to Pull from the end of the Refreshable View to refresh.
     */
    PULL_FROM_END,

    /**
     * Allow the user to both Pull from the start, from the end to refresh.
     */
    BOTH;

    /**
     * @return The default Mode for all View which uses PullToRefresh.
     */
    public static RefreshMode getDefault() {
        // BOTH is the default, so pulls from either end are accepted unless the mode is changed.
        return BOTH;
    }
    /**
     * BOTH counts as allowing the start as well as the end.
     */
    boolean permitsPullFromStart() {
        return (this == BOTH || this == PULL_FROM_START);
    }
    boolean permitsPullFromEnd() {
        return (this == BOTH || this == PULL_FROM_END);
    }

    /**
     * Every mode except DISABLED permits pulling.
     */
    boolean permitsPullToRefresh() {
        return (this != DISABLED);
    }
}
