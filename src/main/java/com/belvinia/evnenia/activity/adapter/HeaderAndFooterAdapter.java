/*
 * Wraps a subclass's data rows between an optional header row and an optional footer row, so the
 * subclass works only with data indices while RecyclerView sees adapter positions. getItemCount
 * adds one slot for each non-null header or footer view, getItemViewType maps position 0 and the
 * last position to the reserved types, and onBindViewHolder shifts the position back by one when a
 * header exists before calling bindDataViewHolder. Subclasses supply the data count, data holders
 * and data binding, and may override getItemType for extra data row types. The footer flag is kept
 * separately from the footer view.
 */
package com.belvinia.evnenia.activity.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class HeaderAndFooterAdapter extends RecyclerView.Adapter {

    /**
     * Reserved view types; a subclass's getItemType must not return 1000 or 1001, or its rows
     * would be built as header or footer holders.
     */
    private static final int HEADER_VIEW_TYPE = 1000;
    private static final int FOOTER_VIEW_TYPE = 1001;
    public View headerView;
    public View footerView;
    protected boolean showFooter;
    abstract protected int getDataCount();
    protected abstract void bindDataViewHolder(RecyclerView.ViewHolder holder, int position);
    protected abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType);

    /**
     * Refreshes the list only when the footer is being hidden and there is at least one data row;
     * turning it on, or an empty list, changes the flag silently.
     */
    public void updateHasMore(boolean hasMore) {
        this.showFooter = hasMore;
        if (!showFooter && getDataCount() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Changes the flag without notifying RecyclerView, so the change shows only at the next
     * refresh.
     */
    public void setHasMore(boolean hasMore) {
        this.showFooter = hasMore;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    /**
     * Receives a data index with the header offset already removed; the default puts every data
     * row in view type 0.
     */
    public int getItemType(int position) {
        return 0;
    }
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer holders wrap the single View instances held in the fields, not views
        // inflated from parent.
        switch (viewType) {
            case HEADER_VIEW_TYPE:
                return new HeaderViewHolder(headerView);
            case FOOTER_VIEW_TYPE:
                return new FooterViewHolder(footerView);
            default:
                return createDataViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header is checked first, so with a header and no data rows, position 0 is the header
        // even though it is also the last position.
        if (headerView != null && position == 0) {
            return HEADER_VIEW_TYPE;
        } else if (footerView != null && position == getItemCount() - 1) {
            return FOOTER_VIEW_TYPE;
        } else {
            // Example: with header, footer and 3 data rows the count is 5; position 4 is the
            // footer and position 2 maps to data index 1.
            return getItemType(headerView != null ? position - 1 : position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Re-derives the type from the position so header and footer rows get no data binding;
        // their views are bound elsewhere.
        int viewType = getItemViewType(position);
        if (viewType != HEADER_VIEW_TYPE && viewType != FOOTER_VIEW_TYPE) {
            bindDataViewHolder(holder, headerView != null ? position - 1 : position);
        }
    }

    @Override
    public int getItemCount() {
        int count = getDataCount();
        if (headerView != null) {
            count += 1;
        }
        if (footerView != null) {
            count += 1;
        }
        return count;
    }

    /**
     * Plain holder whose only job is to carry the footer view under the footer view type.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
