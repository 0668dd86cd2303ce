/*
 * Shows grouped topics so the user can pick one, keeps the pick in selectedTopic and reports it to
 * the listener after each tap. Each bind derives a topic's selected flag and tag style from
 * selectedTopic, so the list's look catches up with a tap only on the next rebind. setTopics
 * replaces the groups and resets the base adapter's item count before rebinding.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.GroupTopic;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.TypeUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectTopicAdapter extends BaseGroupTopicAdapter {

    /**
     * The single chosen topic; null when nothing is chosen.
     */
    private Topic selectedTopic;
    /** When false the tag only selects, so a tap never clears the choice. */
    private boolean editable = true;


    public SelectTopicAdapter(Activity activity, RecyclerView recyclerView, TypeUtil.GroupTopicType type) {
        super(activity, recyclerView, null);
        this.groups = new ArrayList();
        this.groupType = type;
    }

    /**
     * Flips the topic's flag and syncs selectedTopic. Example: tapping a selected topic clears its
     * flag and, if it is the stored one, clears selectedTopic, so null is reported. When not
     * editable, the flag is cleared first so the flip always selects. A previously chosen topic
     * keeps its own flag set until it is rebound.
     */
    private void toggleSelect(Topic topic){
        if (!editable) {
            topic.setSelected(false);
        }
        topic.setSelected(!topic.isSelected());

        if (topic.isSelected()) {
            selectedTopic = topic;
        }else {
            if (selectedTopic!=null && selectedTopic.getId()==topic.getId()) {
                selectedTopic = null;
            }
        }

        // Reports even when nothing changed, and does not rebind the list.
        listener.onTopicClicked(selectedTopic);
    }


    /**
     * Replaces the choice without calling the listener, then rebinds so the tags show it.
     */
    public void setSelectedTopic(Topic topic) {
        selectedTopic = topic;
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setTopics(List topics,TypeUtil.GroupTopicType type){
        this.groupType = type;

        // Cleared along with the groups, so no count from the old groups remains.
        itemCount = 0;
        this.groups.clear();
        // Elements are copied into the adapter's own list, so later changes to the caller's list
        // are not seen.
        this.groups.addAll(topics);

        notifyDataSetChanged();
    }


    @Override
    public void bindGroupViewHolder(BaseGroupTopicAdapter.GroupViewHolder holder, final GroupTopic group, OnTopicActionListener listener) {
        holder.titleView.setText(group.getDesc());
        // INVISIBLE keeps the subtitle's space in the layout, unlike GONE.
        holder.subtitleView.setVisibility(View.INVISIBLE);
    }


    @Override
    public void bindTopicViewHolder(BaseGroupTopicAdapter.TopicViewHolder holder, final Topic topic, boolean isLast,
                  int position, ActivityImageLoader imageLoader, OnTopicActionListener listener) {
        imageLoader.loadPlainImage(topic.getImgUrl(), holder.imageView);
        holder.titleView.setText(topic.getName());
        holder.countView.setText(activity.getString(R.string.added_times, topic.getLinkCount()));
        // In this list, the time view shows the topic description.
        holder.timeView.setText(topic.getDescription());


        // Here, only the last topic of a group shows the divider.
        holder.divider.setVisibility(isLast ? View.VISIBLE : View.GONE);

        if (selectedTopic != null && selectedTopic.getId()==topic.getId()) {
            holder.tagView.setBackgroundResource(R.drawable.shape_corner_unorder_btn_style);
            holder.tagView.setTextColor(activity.getResources().getColor(R.color.label));
            holder.tagView.setText(activity.getResources().getString(R.string.choiced));
            // The flag is rewritten on every bind so it matches selectedTopic again.
            topic.setSelected(true);
        } else {
            holder.tagView.setBackgroundResource(R.drawable.shape_corner_order_btn_style);
            holder.tagView.setTextColor(activity.getResources().getColor(R.color.black_50s_color));
            holder.tagView.setText(activity.getResources().getString(R.string.chioce_add));
            topic.setSelected(false);
        }

        holder.tagView.setOnClickListener(v-> toggleSelect(topic));

        // Clearing the flag first makes a tap on the tag area always select, never deselect.
        holder.tagLayout.setOnClickListener(v-> {
            topic.setSelected(false);
            toggleSelect(topic);
        });
    }


}
