/*
 * Binds a Topic to a search row, showing its icon, name, link count, description and a follow
 * button styled by the topic's attention state. Clicks are handed back through Listener: the
 * follow button reports the topic and the close button fires onAttentionClick, while a tap on the
 * container opens SectionActivity directly. setPageType must be called before bind for
 * MAIN_TOPIC_SEARCH to hide the link count.
 */
package com.belvinia.evnenia.activity.search.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.SectionActivity;
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.TypeUtil;

public class SectionView extends FoldableViewHolder {
    ImageView icon;
    TextView title;
    TextView linkCount;
    TextView attentionButton;
    TextView description;
    LinearLayout topicContainer;
    TextView closeButton;
    /**
     * Assigned on each bind and used later by the click lambdas and for resource lookups.
     */
    Context context;
    View divider;
    private String fromPage;
    /**
     * Read only inside bind and null until setPageType is called.
     */
    private TypeUtil.PageType pageType;
    /**
     * Each view is looked up once per holder through findCachedView and reused on later binds.
     */
    public SectionView(View root) {
        super(root);
        icon = (ImageView) findCachedView(R.id.subject_icon);
        title = (TextView) findCachedView(R.id.title);
        linkCount = (TextView) findCachedView(R.id.link_info_label);
        description = (TextView) findCachedView( R.id.section_info );
        attentionButton = (TextView) findCachedView( R.id.attention_button );
        topicContainer = (LinearLayout) findCachedView( R.id.container );
        divider = findCachedView( R.id.divider );
        closeButton = (TextView) findCachedView( R.id.closeButton );

    }

    /**
     * onTopicClick receives the bound topic from the follow button, and onAttentionClick is fired
     * by the close button.
     */
    public interface Listener {
        void onTopicClick(Topic topic);

        void onAttentionClick();
    }

    public void bind(Activity activity, final Topic topic, ActivityImageLoader loader, boolean showCloseButton, String fromPage, final Listener listener) {
        this.context = activity;
        this.fromPage = fromPage;
        loader.loadTransformedImage(topic.getImgUrl(), icon);
        title.setText(topic.getName());
        if(pageType != null && pageType == TypeUtil.PageType.MAIN_TOPIC_SEARCH) {
            linkCount.setVisibility( View.GONE );
        }
        // The count text is set even when the label was hidden above.
        linkCount.setText(this.context.getString(R.string.section_link_count, topic.getLinkCount()));
        description.setText(topic.getDescription());
        closeButton.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
        // The attention state picks the background, text and color together, so all three are
        // reset on each bind of a recycled row.
        if (!topic.isAttention()) {
            attentionButton.setBackgroundResource( R.drawable.bt_follow_selected);
            attentionButton.setText( context.getResources().getString(R.string.attention) );
            attentionButton.setTextColor( context.getResources().getColor( R.color.selected_read_color ) );
        } else {
            attentionButton.setBackgroundResource( R.drawable.bt_now_follow_selected);
            attentionButton.setText( context.getResources().getString( R.string.attentioned ) );
            attentionButton.setTextColor( context.getResources().getColor( R.color.comment_content ) );
        }
        this.closeButton.setOnClickListener(v -> listener.onAttentionClick());

        // A follow tap does nothing when checkLoginAndProfile(context, false) returns true;
        // otherwise the bound topic goes to the listener.
        attentionButton.setOnClickListener(v -> {
            if (UserApi.checkLoginAndProfile(context, false)) {
                return;
            }
            listener.onTopicClick(topic);
        });
        // Starts SectionActivity with the topic and the fromPage argument of this bind.
        topicContainer.setOnClickListener(v -> SectionActivity.start(context, topic, fromPage));
    }
    public void setPageType(TypeUtil.PageType pageType) {
        this.pageType = pageType;
    }
}
