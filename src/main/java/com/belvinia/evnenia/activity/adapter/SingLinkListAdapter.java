/*
 * Shows a single list of links. Each row is drawn by the base link adapter, then gets subject,
 * recommender and background settings taken from the presenter's source type. The same source type
 * is returned as the channel for every link.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.mvp.presenter.LinkPresenter;

public class SingLinkListAdapter extends BaseLinkAdapter {

    public SingLinkListAdapter(Activity activity, RecyclerView recyclerView, LinkPresenter presenter) {
        super(activity, recyclerView, presenter);
    }

    @Override
    public void onBindLinkHolder(RecyclerView.ViewHolder holder, Link link, int position) {
        super.onBindLinkHolder(holder, link, position);
        // The cast holds because createDataViewHolder builds only this holder type.
        MyLinkViewHolder linkViewHolder= (MyLinkViewHolder) holder;
        linkViewHolder.updateTimeWithSubject(presenter.getSourceType(),presenter.getSubject());
        linkViewHolder.ovalView.setVisibility(View.GONE);
        // Every row uses the last-item background.
        linkViewHolder.rootLayout.setBackgroundResource(R.drawable.bg_article_list_item_last);
        linkViewHolder.updateRecommender(presenter.getSourceType());
        linkViewHolder.applyPoolBackground();
    }

    @Override
    public String getChannel(Link link) {
        // The channel ignores the link and depends only on the presenter.
        return presenter.getSourceType();
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        //创建并返回ViewHolder
        View convertView =  LayoutInflater.from(activity).inflate(R.layout.list_item_my_linklist, null, false);
        MyLinkViewHolder holder = new MyLinkViewHolder(convertView);
        // The holder is also stored as the view's tag, so code holding only the view can reach it.
        convertView.setTag(holder);
        return holder;
    }
}
