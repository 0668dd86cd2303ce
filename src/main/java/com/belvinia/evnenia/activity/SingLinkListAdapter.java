/*
 * Renders the links of one list as swipeable rows, each built on a MyLinkViewHolder from
 * item_my_news. Every row takes its key and list info from the presenter rather than from the
 * link, and its extra, status, label and action views are hidden. A menu click closes the row's
 * swipe layout and, when the network is available, hands the row position to the listener given to
 * setSwipeListener.
 */
package com.belvinia.evnenia.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.BaseLinkAdapter;
import com.belvinia.evnenia.activity.adapter.MyLinkViewHolder;
import com.belvinia.evnenia.util.NetUtils;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.mvp.presenter.LinkPresenter;
import com.belvinia.evnenia.view.swipe.SwipeCallback;

public class SingLinkListAdapter extends BaseLinkAdapter {

    private SwipeCallback swipeListener;

    public SingLinkListAdapter(Activity activity, RecyclerView listView, LinkPresenter mLinkPresenter) {
        super(activity, listView, mLinkPresenter);
    }

    @Override
    protected RecyclerView.ViewHolder createLinkViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder h;
        View v;
        v = LayoutInflater.from(context).inflate(R.layout.item_my_news, null, false);
        h = new MyLinkViewHolder(v);
        // The holder is stored as the view's tag so it can be read back from the view alone.
        v.setTag(h);
        return h;
    }

    @Override
    public String getLinkKey(Link baseLink) {
        // The link argument is ignored, so every link in this adapter shares the presenter's list
        // key.
        return linkPresenter.getListKey();
    }

    @Override
    public void bindLinkViewHolder(RecyclerView.ViewHolder holder, Link link, final int position) {
        super.bindLinkViewHolder(holder, link, position);
        final MyLinkViewHolder linkHolder = (MyLinkViewHolder) holder;
        linkHolder.swipeLayout.setSwipeEnabled(true);
        // The swipe layout's view id follows the bound link's id, changing as the row is rebound.
        linkHolder.swipeLayout.setId(link.getId());
        linkHolder.bindListInfo(linkPresenter.getListKey(), linkPresenter.getListType());
        linkHolder.extraInfoView.setVisibility(View.GONE);
        linkHolder.statusView.setVisibility(View.GONE);
        linkHolder.labelView.setVisibility(View.GONE);
        linkHolder.actionView.setVisibility(View.GONE);
        // Close the swipe menu, then pass the item position on unless the check stops it
        linkHolder.menuButton.setOnClickListener(v -> {
            linkHolder.swipeLayout.close();
            if (NetUtils.isNetworkAvailable(context)) {
                swipeListener.onMenuClick(position);
            }
        });
        linkHolder.contentLayout.setBackgroundResource(R.drawable.selectable_list_item_bg);
    }

    /**
     * Must be called before any menu click, because the click handler calls the listener without a
     * null check.
     */
    public void setSwipeListener(SwipeCallback swipeListener) {
        this.swipeListener = swipeListener;
    }
}
