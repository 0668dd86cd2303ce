/*
 * Base for search result lists: subclasses hold the results and decide how a link opens, while
 * this class turns item clicks into openLink calls. It also switches the list container's
 * background between a filled and an empty color. The app's video cache and a UserApi are kept for
 * subclasses.
 */
package com.belvinia.evnenia.activity.search;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.adapter.GetMoreAdapter;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Topic;

import java.util.List;

import video.VideoCache;
import callback.ItemActionListener;

public abstract class BaseResultAdapter extends GetMoreAdapter {
    private RecyclerView recyclerView;
    public VideoCache app;
    public UserApi api;

    public BaseResultAdapter(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
        this.recyclerView = recyclerView;
        app = EvneNiaApp.getVideoCache();
        api = UserApi.getInstance(activity);
    }

    public abstract void setResults(List list);

    public abstract List getResults();

    /**
     * Item data must be a Link; the cast throws for anything else. Follow and topic clicks do
     * nothing here.
     */
    public ItemActionListener linkClickListener = new ItemActionListener(){

        @Override
        public void onItemClick(View view, Object itemData) {
            Link link = (Link)itemData;
           onLinkClick(view,link);
        }

        @Override
        public void onFollowClick(Topic topic, boolean fold) {

        }

        @Override
        public void onTopicClick(Topic topic) {

        }

        public void onLinkClick(View view, Link link) {
            // Every link opened from a search result passes the fixed tracker source "18".
            openLink("18", link);
        }
    };

    public abstract void openLink(String trackerSource, Link link);

    /**
     * Refreshes the rows first, then colors the RecyclerView's parent by whether any data is left,
     * so that parent must be a View.
     */
    public void updateBackground() {
        super.notifyDataSetChanged();

        if (getDataCount() > 0) {
            ((View) this.recyclerView.getParent()).setBackgroundResource(R.color.list_footer_bg);
        } else {
            ((View) this.recyclerView.getParent()).setBackgroundResource(R.color.list_empty_bg);
        }
    }
}
