package com.belvinia.evnenia.search;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.entity.SearchResult;

/** Builds the result adapter of a search type for one screen's list. */
public class SearchAdapterFactory {
    private final Activity activity;
    private final RecyclerView recyclerView;

    public SearchAdapterFactory(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    /** The rows name the page they were opened from by the type's search label (as SearchManager logs it). */
    public SearchResultAdapter create(String type) {
        String fromPage = "综合";
        if (SearchResult.TYPE_LINK.equals(type)) {
            fromPage = "发布";
        } else if (SearchResult.TYPE_USER.equals(type)) {
            fromPage = "用户";
        }
        return new SearchResultAdapter(activity, recyclerView, fromPage);
    }
}
