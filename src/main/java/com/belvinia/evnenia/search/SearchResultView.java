package com.belvinia.evnenia.search;

/** The screen a SearchPresenter reports to. */
public interface SearchResultView {
    /** A search or a further page came in; the presenter holds the result. */
    void onSearchSuccess(SearchPresenter presenter);

    void onSearchFailed(int code, String msg);
}
