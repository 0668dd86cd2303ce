package app.tracker;

import android.text.TextUtils;

/**
 * The tracker source in force: the code of the page or list a link is opened from (the
 * ct_click_type that link events carry, e.g. "13" or "34"; "18" is related reading). Pages set
 * it when shown and lists set it just before opening a link or its comments; the opened page reads
 * it back to attribute its share, save and up events.
 */
public abstract class PageTracker {

    private static volatile String source = "";

    public static void setSource(String code) {
        source = code == null ? "" : code;
    }

    public static String currentPage() {
        return source;
    }

    /**
     * The source a newly created list row keeps for the links it shows: the one in force now.
     */
    public static String newSource() {
        return source;
    }

    /**
     * The source to report for a page: the page itself when it is named, else the current one.
     */
    public static String sourceOf(String page) {
        return TextUtils.isEmpty(page) ? source : page;
    }
}
