package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import callback.RequestCallback;

import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.mvp.presenter.LinkPresenter;
import com.belvinia.evnenia.util.TypeUtil.RefreshState;
import com.belvinia.evnenia.util.manager.ToastUtils;

import java.util.ArrayList;

/**
 * The link rows of a top news page (TopNewsFrament), bound as in the feeds; the page loads the
 * links itself, and votes and saves from a row go through this adapter's own presenter.
 */
public class TopNewsAdapter extends BaseLinkAdapter {

    /** A tap on a row's picture. */
    public interface ImageListener {
        void onImageClick(Link link, ImageView image);
    }

    private ImageListener imageListener;

    public TopNewsAdapter(Activity activity, RecyclerView recyclerView) {
        this(activity, recyclerView, new RowCallback());
    }

    private TopNewsAdapter(Activity activity, RecyclerView recyclerView, RowCallback callback) {
        super(activity, recyclerView, new LinkPresenter(activity, callback));
        callback.adapter = this;
    }

    public void setLinks(ArrayList<Link> links) {
        setResults(links);
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    /** Hands the page's subject to the presenter, which the rows read. */
    public void init() {
        presenter.setSubject(subject, null);
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    /** Redraws the rows when the page is shown again. */
    public void restore() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindLinkHolder(RecyclerView.ViewHolder holder, final Link link, int position) {
        super.onBindLinkHolder(holder, link, position);
        final LinkViewHolder linkHolder = (LinkViewHolder) holder;
        if (imageListener != null && linkHolder.thumbnail != null) {
            linkHolder.thumbnail.setOnClickListener(v -> imageListener.onImageClick(link, linkHolder.thumbnail));
        }
    }

    /** Row results (votes, saves) redraw the rows; failures are shown. */
    private static class RowCallback implements RequestCallback {
        TopNewsAdapter adapter;

        @Override
        public void onListResult(int requestCode, ArrayList list, int count) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLinkResult(int requestCode, Object result) {
            ((BaseActivity) adapter.activity).dismissLoadingDialog();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void setRefreshState(RefreshState state) {
        }

        @Override
        public void onFailResult(int requestCode, int code, String msg) {
            BaseActivity activity = (BaseActivity) adapter.activity;
            activity.dismissLoadingDialog();
            adapter.notifyDataSetChanged();
            if (!activity.handleSpecialCode(activity, code) && !TextUtils.isEmpty(msg)) {
                ToastUtils.show(activity, msg);
            }
        }
    }
}
