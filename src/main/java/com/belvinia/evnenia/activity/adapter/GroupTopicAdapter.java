/*
 * Binds group headers and topic rows for BaseGroupTopicAdapter. Headers show the group name and
 * pass subtitle taps to onGroupClicked. Topic rows show an image, name, link count, description
 * and a follow tag. setPendingTopic stores one topic's new follow state and redraws the list. The
 * next bound topic with the same id copies that state into itself and clears the pending value, so
 * the tag then reflects it.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.GroupTopic;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.ActivityImageLoader;

import java.util.List;

public class GroupTopicAdapter extends BaseGroupTopicAdapter {

    /**
     * Holds a follow state waiting to be applied; it is null once a row with the same id has taken
     * it.
     */
    public Topic pendingTopic;

    public GroupTopicAdapter(Activity context, RecyclerView listView, List<GroupTopic> groups) {
        super(context, listView, groups);
    }

    public void setPendingTopic(Topic topic) {
        pendingTopic = topic;
        notifyDataSetChanged();
    }

    @Override
    public void bindGroupViewHolder(GroupViewHolder holder, GroupTopic group, OnTopicActionListener topicListener) {
        holder.titleView.setText(group.getName());
        holder.subtitleView.setOnClickListener(v -> topicListener.onGroupClicked(group));
    }

    @Override
    public void bindTopicViewHolder(TopicViewHolder holder, Topic topic, boolean showDivider, int position,
                  ActivityImageLoader imageLoader, OnTopicActionListener topicLongListener) {
        imageLoader.loadTransformedImage(topic.getImgUrl(), holder.imageView);
        holder.titleView.setText(topic.getName());
        holder.countView.setText(activity.getString(R.string.topic_link_count, topic.getLinkCount()));
        holder.timeView.setText(topic.getDescription());

        holder.divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        if (pendingTopic != null) {
            // The pending topic must have a non-null id. The flag is written into the bound topic
            // object itself, so it survives later rebinds after the pending value is cleared.
            if (pendingTopic.getId().equals(topic.getId())) {
                topic.setAttention(pendingTopic.isAttention());
                pendingTopic = null;
            }
        }

        // Unfollowed topics get the follow background, text and color; followed ones get the
        // followed set.
        if (!topic.isAttention()) {
            holder.tagView.setBackgroundResource(R.drawable.topic_follow_bg);
            holder.tagView.setText(activity.getResources().getString(R.string.topic_follow_add));
            holder.tagView.setTextColor(activity.getResources().getColor(R.color.follow_btn_text));
        } else {
            holder.tagView.setBackgroundResource(R.drawable.topic_followed_bg);
            holder.tagView.setText(activity.getResources().getString(R.string.topic_followed));
            holder.tagView.setTextColor(activity.getResources().getColor(
                    R.color.followed_btn_text));
        }
        holder.tagView.setOnClickListener(v -> {
            // A true checkLogin stops the tap before onTopicClicked is called.
            if (UserApi.checkLogin(activity)) {
                return;
            }
            topicLongListener.onTopicClicked(topic);
        });
        // A tap on the tag layout, not a long press, calls onTopicLongClicked.
        holder.tagLayout.setOnClickListener(v -> topicLongListener.onTopicLongClicked(topic));
    }

}
