package com.belvinia.evnenia.search;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.activity.search.UserAndLinkAdapter;

import java.util.List;

/** The rows of a search result screen (links, users, comments or topics) with the load-more footer. */
public class SearchResultAdapter extends UserAndLinkAdapter {

    public SearchResultAdapter(Activity activity, RecyclerView recyclerView, String fromPage) {
        super(activity, recyclerView, null, fromPage);
    }

    /** The list is kept by reference; null shows nothing. */
    public void setData(List list) {
        setResults(list);
    }

    /** A page came in: the rows are redrawn and the footer goes idle. */
    public void notifyLoadComplete() {
        resetState();
        updateBackground();
    }

    /** Loading ended: the footer goes idle. */
    public void stopLoadMore() {
        resetState();
    }
}
