/*
 * Feeds LoadMoreAdapter with link rows bound by LinkViewHolder. The tab type set by the screen
 * decides whether a missing submitter is filled in, and its name is passed to the holder.
 * Thumbnail loading and favorite changes are not done here; they go to the listeners the screen
 * sets.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.frament.MyActionFrament;

import java.util.ArrayList;

/**
 * A user's published, upped or favorite links in the rows of ActionLinkAdapter. The heart tells
 * the screen to add or drop a favorite; a tap opens the link's comments.
 */
public class PersonLinkAdapter extends LoadMoreAdapter {

    public interface OnFavoritesListener {
        void onFavorites(Link link, boolean favorites);
    }

    public interface OnImageLoadListener {
        void onLoadImage(Link link, ImageView v);
    }

    private ArrayList<Link> links;
    /**
     * May be null; the holder is then given null instead of a tab name.
     */
    private MyActionFrament.TabType tabType;
    private User user;
    private OnFavoritesListener favoritesListener;
    private OnImageLoadListener imageLoadListener;
    private final LayoutInflater inflater;

    public PersonLinkAdapter(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
        inflater = LayoutInflater.from(activity);
    }

    public void setTabType(MyActionFrament.TabType tabType) {
        this.tabType = tabType;
    }

    /** On the published tab, links that come without a submitter show this user. */
    public void setUser(User user) {
        this.user = user;
    }

    public void setLinks(ArrayList<Link> links) {
        this.links = links;
    }

    public void setOnFavoritesListener(OnFavoritesListener listener) {
        this.favoritesListener = listener;
    }

    public void setOnImageLoadListener(OnImageLoadListener listener) {
        this.imageLoadListener = listener;
    }

    @Override
    protected int getDataCount() {
        return links == null ? 0 : links.size();
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new LinkViewHolder(inflater.inflate(R.layout.item_link, parent, false));
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder vh, int position) {
        final Link link = links.get(position);
        final LinkViewHolder holder = (LinkViewHolder) vh;
        // This writes the user into the Link object itself, so the filled-in submitter stays on
        // that link after the row is recycled and wherever else the same object is used. Links
        // that already have a submitter are left alone.
        if (tabType == MyActionFrament.TabType.PUBLISH && user != null && link.getSubmittedUser() == null) {
            link.setSubmittedUser(user);
        }
        holder.bind(activity, link, imageLoader, true, tabType == null ? null : tabType.name(), null);
        holder.updateTitle();
        // Only rows whose layout has a thumbnail ask the listener for an image.
        if (imageLoadListener != null && holder.thumbnail != null) {
            imageLoadListener.onLoadImage(link, holder.thumbnail);
        }
        if (holder.saveCheckBox != null) {
            // The heart is set on every bind, so a recycled row does not keep the previous link's
            // state. A click passes the box's new checked state to the listener; the adapter does
            // not change link.isFavorites itself.
            holder.saveCheckBox.setChecked(link.isFavorites());
            holder.saveCheckBox.setOnClickListener(v -> {
                if (favoritesListener != null) {
                    favoritesListener.onFavorites(link, holder.saveCheckBox.isChecked());
                }
            });
        }
        holder.itemView.setOnClickListener(v -> {
            // As in the comment list, the link reaches CommentActivity through
            // EvneNiaApp.currentLink, which is set before the start.
            EvneNiaApp.currentLink = link;
            Intent intent = new Intent(activity, CommentActivity.class);
            intent.putExtra("title", activity.getResources().getString(R.string.news_comments));
            activity.startActivity(intent);
        });
    }
}
