package com.belvinia.evnenia.activity.search.view;

import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;

/**
 * Holder with no item view: it passes null to FoldableViewHolder.
 */
public class DeleteView extends FoldableViewHolder {
    protected DeleteView() {
        super(null);
    }
}
