/*
 * Extends LinkViewHolder with the row's BackgroundOvalView, and stores itself as the item view's
 * tag so code that holds only the view can get the holder back through getTag.
 */
package com.belvinia.evnenia.activity.adapter;

import android.view.View;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.swiperefresh.BackgroundOvalView;

/**
 * RecyclerView ViewHolder
 */
public class MyLinkViewHolder extends LinkViewHolder {
    public BackgroundOvalView ovalView;

    public MyLinkViewHolder(View itemView) {
        super(itemView);
        ovalView = (BackgroundOvalView) itemView.findViewById(R.id.background_oval_view);
        itemView.setTag(this);
    }

    public BackgroundOvalView getOvalView() {
        return ovalView;
    }

}
