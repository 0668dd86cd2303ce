package callback;

/**
 * What the result pages of the search screen ask of the screen that hosts them.
 */
public interface SearchHost {
    /** Opens the reply input for a comment (PersonComment, Comment or RemindMessage). */
    void reply(Object comment);

    /** Runs the search again from the first page. */
    void search();

    /** Asks for the next page of results. */
    void loadMore();

    /** Filter type 1 sets the time filter; any other type the category. */
    void onFilterChanged(int type, String filterValue);

    /** Opens the topic page for the words searched. */
    void openSectionDetail();

    /** Runs the search again after a failure. */
    void retry();

    /** Shows the result page of the given index. */
    void switchPage(int pageIndex);
}
