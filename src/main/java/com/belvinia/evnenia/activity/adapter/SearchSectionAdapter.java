/*
 * Shows a row of topic suggestions for a search, each with a name and an icon, and reports taps to
 * a TopicClickListener. setTopics copies the given topics, then appends a blank Topic as a "more"
 * entry unless one of them is named exactly like the keyword. onBindViewHolder recognizes the
 * blank entry by its empty name and empty id, and shows the search_more label and the more icon
 * for it.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.ActivityImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchSectionAdapter extends RecyclerView.Adapter<SearchSectionAdapter.TopicViewHolder> {

    private Activity activity;
    private String keyword;

    /**
     * This list is owned by the adapter and filled by copying in setTopics, so later changes to
     * the caller's list do not show here.
     */
    private List topics = new ArrayList();
    private ActivityImageLoader imageLoader;
    private TopicClickListener listener;

    public SearchSectionAdapter(Activity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
        imageLoader = new ActivityImageLoader(activity);
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        final Topic topic = (Topic) topics.get(position);
        // An empty name shows the search_more label. Separately, an empty id shows the more icon,
        // so a topic with a name but no id still gets that icon.
        if (TextUtils.isEmpty(topic.getName())) {
            holder.nameView.setText(activity.getResources().getString(R.string.search_more));
        } else {
            holder.nameView.setText(topic.getName());
        }

        if (TextUtils.isEmpty(topic.getId())) {
            holder.iconView.setImageResource(R.drawable.ic_card_more);
        } else {
            imageLoader.loadTransformedImage(topic.getImgUrl(), holder.iconView);
        }

        // The listener must be set before a tap. The click passes the bound topic, including the
        // blank "more" entry.
        holder.container.setOnClickListener((v) -> listener.onTopicClick(topic));
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_search_hot_topic, viewGroup, false);
        return new TopicViewHolder(view);
    }

    public void setOnTopicClickListener(TopicClickListener listener) {
        this.listener = listener;
    }

    /**
     * Matches against the keyword argument, not the field set in the constructor. For example,
     * with keyword "cats", the list [dogs, cats] gets no extra entry, while [dogs] becomes [dogs,
     * more]. No change notification is sent.
     */
    public void setTopics(String keyword, List topics) {
        this.topics.clear();
        this.topics.addAll(topics);

        for (Topic topic : (List<Topic>) this.topics) {
            // equals is exact and case-sensitive; the first match returns before the "more" entry
            // is added.
            if (!TextUtils.isEmpty(topic.getName()) && topic.getName().equals(keyword)) {
                return;
            }
        }

        // 没有与关键词同名的话题时，追加一个“更多”项
        final Topic moreTopic = new Topic();
        this.topics.add(moreTopic);
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.size();
    }

    /**
     * 定义监听器
     */
    public interface TopicClickListener {
        void onTopicClick(Topic topic);
    }

    /**
     * The views are found in field initializers through FoldableViewHolder.findCachedView. Java
     * runs these after super(itemView), so the item view is already set.
     */
    class TopicViewHolder extends FoldableViewHolder {
        private ImageView iconView = (ImageView) findCachedView(R.id.imageview_topic_icon);
        private TextView nameView = (TextView) findCachedView(R.id.textview_remind_name);
        private LinearLayout container = (LinearLayout) findCachedView(R.id.linearlayout_search_topic_container);

        public TopicViewHolder(View itemView) {
            super(itemView);
        }
    }
}
