package com.belvinia.evnenia.activity.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list with the load-more footer of GetMoreAdapter, told by its screen when a page has come in
 * and when there is no more.
 */
public abstract class LoadMoreAdapter extends GetMoreAdapter {

    public interface LoadMoreListener extends OnLoadMoreListener {
    }

    public LoadMoreAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    /** The page came in: the footer goes idle and scrolling to the end loads the next one. */
    public void loadMoreComplete() {
        resetState();
    }

    /** The last page came in: the footer empties and loads no more. */
    public void setNoMoreData() {
        setFooterText("");
        setFooterVisible(false);
    }
}
