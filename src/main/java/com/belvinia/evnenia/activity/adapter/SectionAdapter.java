/*
 * Shows a list of topics in one of two row styles, chosen by the follow type set before rows are
 * created. A main-topic row opens the section screen. A follow row has a follow button. The topic
 * list passed in is kept by reference, counted and read by position, and updateTopicAttention
 * edits it in place before a full rebind. Taps on follow rows are forwarded to the listener, so
 * setListener must be called before any row is tapped. Both row holders reach the adapter's
 * activity, page source and listener through the enclosing instance.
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
import com.belvinia.evnenia.activity.SectionActivity;
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.TypeUtil;

import java.util.List;

public class SectionAdapter extends GetMoreAdapter {

    /**
     * Callbacks for follow rows: a tap on the follow button and a tap elsewhere on the row each
     * pass that row's topic.
     */
    public interface SectionTopicListener {
        void onFollowClick(Topic topic);

        void onItemClick(Topic topic);
    }

    private LayoutInflater inflater;
    /**
     * Raw list of Topic objects, held by reference; updateTopicAttention adds to it, so the
     * caller's list changes too.
     */
    private List topics;
    /**
     * Read only when a holder is created; null or any value other than MAIN_TOPIC gives follow
     * rows.
     */
    private TypeUtil.FollowType followType;
    private SectionTopicListener listener;

    public SectionAdapter(Activity activity, RecyclerView recyclerView,List topics, String fromPage) {
        super(activity, recyclerView);
        this.topics = topics;
        // fromPage is inherited state; main-topic rows pass it on when they open the section
        // screen.
        this.fromPage = fromPage;
        this.inflater = LayoutInflater.from(activity);
    }


    /**
     * Affects only holders created afterwards, so call it before the list is first laid out;
     * holders already created keep their style.
     */
    public void setFollowType(TypeUtil.FollowType followType) {
        this.followType = followType;
    }

    @Override
    protected int getDataCount() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        Topic topic = (Topic) topics.get(position);

        // The branch follows the holder's actual class rather than followType, so a later change
        // of followType cannot cause a wrong cast here.
        if (holder instanceof MainTopicHolder){
            ((MainTopicHolder) holder).bind(topic, position);
        }else {
            ((FollowTopicHolder) holder).bind(topic, position);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // Every row gets the same style; viewType is ignored.
        if (followType == TypeUtil.FollowType.MAIN_TOPIC) {
            return new MainTopicHolder(inflater.inflate(R.layout.list_item_main_topic, parent, false));
        }else {
            return new FollowTopicHolder(inflater.inflate(R.layout.list_item_follow_topic, parent, false));
        }
    }



    /**
     * 更新关注/取关
     */
    public void updateTopicAttention(Topic topic){
        // Matches by id with equals, updates only the first match and stops. Example: with topics
        // A and B, an incoming A marked followed sets A's flag. An incoming C marked followed is
        // not found and goes to the top. An incoming C marked unfollowed changes nothing, but the
        // list is still rebound.
        boolean found = false;
        for (Object object : topics){
            Topic listedTopic = (Topic) object;
            if (listedTopic.getId().equals(topic.getId())) {
                listedTopic.setAttention(topic.isAttention());
                found = true;
                break;
            }
        }

        if (!found && topic.isAttention()) {
            // Index 0 puts a newly followed topic first.
            topics.add(0,topic);
        }
        notifyDataSetChanged();
    }

    /**
     * Row for the main-topic style; tapping the whole item opens the section screen with this
     * topic and the adapter's page source.
     */
    class MainTopicHolder extends FoldableViewHolder {
        ViewGroup container;
        TextView nameView;
        TextView descView;
        ImageView imageView;
        LinearLayout divider;

        public MainTopicHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) findCachedView(R.id.list_item);
            nameView = (TextView) findCachedView(R.id.textview_name);
            descView = (TextView) findCachedView(R.id.desc);
            imageView = (ImageView) findCachedView(R.id.img);
            divider = (LinearLayout) findCachedView(R.id.ll_divider);
        }


        public void bind(Topic topic, int position) {
            nameView.setText(topic.getName());
            descView.setText(topic.getDescription());
            imageLoader.loadPlainImage(topic.getImgUrl(), imageView);

            // The listener captures this topic and is replaced on each bind, so a recycled row
            // opens the topic it now shows.
            container.setOnClickListener(v -> {
                SectionAdapter adapter = outerAdapter();
                SectionActivity.start(adapter.activity,topic,adapter.fromPage);
            });

            // Position is compared with the data count, so only the last data row hides its
            // divider; with 5 topics, only position 4 hides it. Both branches are needed because
            // holders are recycled.
            if (position==getDataCount()-1){
                divider.setVisibility(View.GONE);
            }else {
                divider.setVisibility(View.VISIBLE);
            }

            // The description is set above, but this row style always ends up with it hidden.
            descView.setVisibility(View.GONE);
        }

        /**
         * Gives the lambdas the enclosing adapter, for its activity and fromPage.
         */
        private SectionAdapter outerAdapter() {
            return SectionAdapter.this;
        }
    }

    /**
     * Row for the follow style, with a button that shows the topic's followed state and hands taps
     * to the listener.
     */
    class FollowTopicHolder extends FoldableViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView countView;
        TextView followButton;
        LinearLayout rowView;


        public FollowTopicHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) findCachedView(R.id.icon);
            titleView = (TextView) findCachedView(R.id.name);
            countView = (TextView) findCachedView(R.id.link_count);
            followButton = (TextView) findCachedView(R.id.btn_add_follow);
            rowView = (LinearLayout) findCachedView(R.id.layout_item);


        }


        public void bind(Topic topic, int position) {
            imageLoader.loadPlainImage(topic.getImgUrl(), imageView);
            titleView.setText(topic.getName());
            // Fills the added_times string resource with the topic's link count.
            countView.setText(activity.getString(R.string.added_times, topic.getLinkCount()));

            // Not followed shows the add-follow style; followed shows the already-followed style.
            // Both branches set background, text and colour, so a recycled row never keeps the
            // other state's look.
            if (!topic.isAttention()) {
                followButton.setBackgroundResource(R.drawable.shape_corner_order_btn_style);
                followButton.setText(activity.getResources().getString(R.string.add_attention));
                followButton.setTextColor(activity.getResources().getColor(R.color.black_50s_color));
            } else {
                followButton.setBackgroundResource(R.drawable.shape_corner_unorder_btn_style);
                followButton.setText(activity.getResources().getString(R.string.has_been_close_watched));
                followButton.setTextColor(activity.getResources().getColor(R.color.label));
            }

            // listener is read at tap time, not at bind time, so setListener may come after
            // binding but must come before a tap.
            followButton.setOnClickListener(v -> outerAdapter().listener.onFollowClick(topic));
            rowView.setOnClickListener(v -> outerAdapter().listener.onItemClick(topic));
        }

        private SectionAdapter outerAdapter() {
            return SectionAdapter.this;
        }
    }

    public void setListener(SectionTopicListener listener) {
        this.listener = listener;
    }
}
