/*
 * Extends MainLinkAdapter with rows whose holder also exposes a TopFreshView. Rows are inflated
 * from the same small_link_list_item layout. Each bind first shows that view when the link has a
 * scroll tag and hides it otherwise, then hands the rest of the binding to the parent class.
 */
package com.belvinia.evnenia.activity.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.view.swiperefresh.TopFreshView;

public class ScrollLinkAdapter extends MainLinkAdapter {
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View listItem = inflater.inflate(com.belvinia.evnenia.R.layout.small_link_list_item, parent, false);
        TopViewHolder viewHolder = new TopViewHolder(listItem);
        listItem.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    protected void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        TopViewHolder topHolder = (TopViewHolder) holder;
        Link link = getItem(position);
        com.belvinia.evnenia.entity.ScrollTag scrollTag = link.getScrollTag();
        View view = topHolder.getTopFreshView();
        if (scrollTag != null) {
            view.setVisibility(View.VISIBLE);
            scrollTag.getIndex();
            scrollTag.getCount();
        } else {
            view.setVisibility(View.GONE);
        }
        // The top view's visibility is settled before the parent's binding runs on the same
        // holder.
        super.bindItemViewHolder(holder, position);
    }

    /**
     * All three parent constructor arguments are passed as null.
     */
    protected ScrollLinkAdapter() {
        super(null, null, null);
    }

    /**
     * Adds only a TopFreshView accessor on top of LinkViewHolder.
     */
    class TopViewHolder extends LinkViewHolder {
        TopFreshView topFreshView;

        public TopViewHolder(View itemView) {
            super(itemView);
        }

        public TopFreshView getTopFreshView() {
            return topFreshView;
        }
    }
}
