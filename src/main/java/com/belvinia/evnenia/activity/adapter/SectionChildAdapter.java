/*
 * Shows child topics in one row style. Each row has an image, name, link count, description and a
 * follow button whose look follows the topic's followed flag. The topic list is kept by reference
 * and read by position; this adapter never changes it. Taps on the follow button and on the row go
 * to the listener with the row's topic, so setListener must be called before any tap.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.Topic;

import java.util.List;

public class SectionChildAdapter extends GetMoreAdapter {

    /**
     * Used for inflating rows and reading string, colour and drawable resources.
     */
    private Activity activity;
    private List topics;
    private ChildTopicListener listener;


    public SectionChildAdapter(Activity activity, RecyclerView recyclerView, List topics) {
        super(activity, recyclerView);
        this.activity = activity;
        this.topics = topics;
    }

    @Override
    protected int getDataCount() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Topic topic = (Topic) topics.get(position);

        ChildTopicHolder childTopicHolder = (ChildTopicHolder) holder;
        imageLoader.loadPlainImage(topic.getImgUrl(), childTopicHolder.imageView);
        childTopicHolder.titleView.setText(topic.getName());

        // Only the first row shows its divider; in a list of 3, only position 0 shows it. Setting
        // GONE on the other rows matters because holders are recycled.
        if (position == 0) {
            childTopicHolder.divider.setVisibility(View.VISIBLE);
        } else {
            childTopicHolder.divider.setVisibility(View.GONE);
        }

        childTopicHolder.countView
                .setText(activity.getString(R.string.added_times, topic.getLinkCount()));
        childTopicHolder.descView.setText(topic.getDescription());
        // Both states set background, text and colour, so a recycled row keeps nothing from its
        // previous topic.
        if (!topic.isAttention()) {
            childTopicHolder.followButton
                    .setBackgroundResource(R.drawable.shape_corner_order_btn_style);
            childTopicHolder.followButton
                    .setText(activity.getResources().getString(R.string.add_attention));
            childTopicHolder.followButton
                    .setTextColor(activity.getResources().getColor(R.color.black_50s_color));
        }else {
            childTopicHolder.followButton
                    .setBackgroundResource(R.drawable.shape_corner_unorder_btn_style);
            childTopicHolder.followButton
                    .setText(activity.getResources().getString(R.string.has_been_close_watched));
            childTopicHolder.followButton
                    .setTextColor(activity.getResources().getColor(R.color.label));
        }

        // listener is read when the view is tapped, so it must be set by then.
        childTopicHolder.followButton.setOnClickListener(view -> listener.onFollowClick(topic));
        childTopicHolder.rowView.setOnClickListener(view -> listener.onItemClick(topic));
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; all rows use the child-topic layout.
        return new ChildTopicHolder
                (LayoutInflater.from(activity).inflate(R.layout.list_item_child_topic,parent,false));
    }

    /**
     * Looks up each subview once at creation, so binding only sets values.
     */
    class ChildTopicHolder extends RecyclerView.ViewHolder{

        ImageView imageView;
        TextView titleView;
        TextView countView;
        TextView descView;
        TextView followButton;
        LinearLayout rowView;
        View divider;

        public ChildTopicHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.icon);
            titleView = (TextView) itemView.findViewById(R.id.name);
            countView = (TextView) itemView.findViewById(R.id.link_count);
            descView = (TextView) itemView.findViewById(R.id.link_desc);
            followButton = (TextView) itemView.findViewById(R.id.btn_add_follow);
            rowView = (LinearLayout) itemView.findViewById(R.id.layout_item);
            divider = itemView.findViewById(R.id.view_divider);
        }
    }

    public void setListener(ChildTopicListener listener) {
        this.listener = listener;
    }

    /**
     * Same two callbacks as the section adapter's listener, declared separately for this adapter.
     */
    public interface ChildTopicListener{
        void onFollowClick(Topic topic);
        void onItemClick(Topic topic);
    }
}
