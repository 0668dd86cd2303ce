/*
 * Shows a mixed search result list in which each element may be a User, Link, PersonComment or
 * Topic, each drawn by its own holder type. getItemType maps an element's class to a numeric code,
 * and createDataViewHolder builds the matching holder for that code. bindDataViewHolder dispatches
 * on the same codes to a per-type bind helper that casts the element back. Page type and action
 * listener are handed to holders when they are created, the section listener and fromPage when
 * they are bound. Positions past the list end read as null and fall into the topic branch.
 */
package com.belvinia.evnenia.activity.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.search.view.CommentView;
import com.belvinia.evnenia.activity.search.view.LinkView;
import com.belvinia.evnenia.activity.search.view.SectionView;
import com.belvinia.evnenia.activity.search.view.TopicView;
import com.belvinia.evnenia.activity.search.view.UserView;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.util.ActivityImageLoader;

import listener.LinkActionListener;

import java.util.ArrayList;
import java.util.List;

public class UserAndLinkAdapter extends BaseResultAdapter {
    private LayoutInflater inflater;
    private SectionView.Listener sectionListener;
    private LinkActionListener actionListener;
    private List items = new ArrayList();
    /**
     * Chooses between the two topic layouts and is copied into LinkView and SectionView holders
     * when they are created; later changes only affect getItemType.
     */
    private TypeUtil.PageType pageType;


    public UserAndLinkAdapter(Activity activity, RecyclerView recyclerView, LinkActionListener linkActionListener, String fromPage) {
        super(activity, recyclerView);
        //给父类fromPage赋值，不写的话多个地方使用这个adapter的地方调用BaseResultAdapter的该值都为空
        this.fromPage = fromPage;
        this.actionListener = linkActionListener;
        // Replaces the inherited image loader with one bound to this activity; every bind helper
        // passes this loader to its holder.
        this.imageLoader = new ActivityImageLoader(activity);
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void bindCommentHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PersonComment personComment = (PersonComment) getItem(position);
        ((CommentView) viewHolder).bind(this.activity, this.imageLoader, personComment, fromPage);
    }

    private void bindLinkHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Link link = (Link) getItem(position);
        LinkView linkView = (LinkView) viewHolder;
        // The base class's showFooter flag is passed on as the link's auto-play setting.
        linkView.setAutoPlay(this.showFooter);
        linkView.bind(link, this.imageLoader, position, this, fromPage);
    }

    /**
     * Tells the section whether it is the last row: with 5 items, position 4 gives true.
     */
    private void bindSectionHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((SectionView) viewHolder).bind(this.activity, (Topic) getItem(position), this.imageLoader, position == getDataCount() - 1, this.fromPage, this.sectionListener);
    }

    private void bindTopicHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((TopicView) viewHolder).bindTopic(this.imageLoader, (Topic) getItem(position), this.fromPage);
    }

    private void bindUserHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((UserView) viewHolder).bindUser(this.activity, this.imageLoader, (User) getItem(position), this.fromPage);
    }

    @Override
    public void setResults(List list) {
        // Stores the list itself without notifying the view; null is allowed and counts as empty.
        this.items = list;
    }

    public void setSectionListener(SectionView.Listener listener) {
        // Read on each bind, so a new listener reaches rows the next time they are bound.
        this.sectionListener = listener;
    }

    public void setActionListener(LinkActionListener listener) {
        // Only holders created afterwards get this listener; existing LinkView and CommentView
        // holders keep the one they were given in createDataViewHolder.
        this.actionListener = listener;
    }

    public void setPageType(TypeUtil.PageType pageType) {
        this.pageType = pageType;
    }

    @Override
    public int getDataCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids are not stable when items move.
        return position;
    }

    @Override
    public int getItemType(int position) {
        // Checks classes in the order User, Link, PersonComment; anything else, including null
        // past the end, counts as a topic whose code depends on the page type, e.g. a Topic gives
        // 14 under MAIN_TOPIC_SEARCH and 12 under any other page type.
        Object item = getItem(position);
        if (item instanceof User) {
            return 10;
        }
        if (item instanceof Link) {
            return 11;
        }
        if (item instanceof PersonComment) {
            return 13;
        }
        return this.pageType == TypeUtil.PageType.MAIN_TOPIC_SEARCH ? 14 : 12;
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Recomputes the code in each branch; each code must match the holder class
        // createDataViewHolder built for it, or the cast in the helper fails.
        if (getItemType(position) == 10) {
            bindUserHolder(viewHolder, position);
        } else if (getItemType(position) == 11) {
            bindLinkHolder(viewHolder, position);
        } else if (getItemType(position) == 13) {
            bindCommentHolder(viewHolder, position);
        } else if (getItemType(position) == 14) {
            bindSectionHolder(viewHolder, position);
        } else {
            bindTopicHolder(viewHolder, position);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup viewGroup, int viewType) {
        // Takes the codes from getItemType; anything other than 10, 11, 13 and 14 gets a
        // TopicView.
        if (viewType == 11) {
            LinkView linkView = new LinkView(this.activity, this.inflater.inflate(R.layout.item_link_layout, viewGroup, false));
            // Page type and action listener are fixed into the holder here, at creation, not on
            // each bind.
            linkView.setPageType(this.pageType);
            linkView.setActionListener(this.actionListener);
            return linkView;
        } else if (viewType == 10) {
            return new UserView(this.inflater.inflate(R.layout.user, viewGroup, false));
        } else {
            if (viewType == 13) {
                CommentView commentView = new CommentView(this.inflater.inflate(R.layout.dynamic_comment_item, viewGroup, false));
                commentView.setActionListener(this.actionListener);
                return commentView;
            } else if (viewType == 14) {
                // Only the section holder gets the page type here; its listener is supplied later
                // on bind.
                SectionView sectionView = new SectionView(this.inflater.inflate(R.layout.item_search_topic, viewGroup, false));
                sectionView.setPageType(this.pageType);
                return sectionView;
            } else {
                return new TopicView(this.inflater.inflate(R.layout.item_main_topic, viewGroup, false));
            }
        }
    }

    public Object getItem(int position) {
        // Returns null rather than throwing past the end, e.g. with 2 items position 2 gives 2 >=
        // 3, false.
        return getDataCount() >= position + 1 ? this.items.get(position) : null;
    }

    @Override
    public void openLink(String trackerSource, Link link) {
    }

    @Override
    public List getResults() {
        // Same list reference setResults stored.
        return this.items;
    }

}
