package com.belvinia.evnenia.activity.search.view;

import android.view.View;

import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;

/**
 * Holder that passes its item view on to FoldableViewHolder.
 */
public class DeleteView extends FoldableViewHolder {
    protected DeleteView(View itemView) {
        super(itemView);
    }
}
