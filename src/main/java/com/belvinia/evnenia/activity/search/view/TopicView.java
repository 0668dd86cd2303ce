/*
 * Binds a Topic's HTML-formatted name and icon to a search row whose container swallows clicks.
 * The icon falls back to a bundled placeholder when the topic has no image URL.
 */
package com.belvinia.evnenia.activity.search.view;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.ActivityImageLoader;

public class TopicView extends FoldableViewHolder {
    public ViewGroup container;
    public ImageView icon;
    public TextView name;
    public TextView description;


    public TopicView(View root) {
        super(root);
        container = (ViewGroup) findCachedView(R.id.container);
        icon = (ImageView) findCachedView(R.id.image);
        name = (TextView) findCachedView(R.id.name);
        description = (TextView) findCachedView(R.id.description);
    }

    /**
     * Returns this holder so the call can be chained.
     */
    public TopicView bindTopic(ActivityImageLoader imageLoader, Topic topic, String fromPage) {
        name.setText(Html.fromHtml(topic.getName()));
        // A null or empty image URL sets the placeholder, so a recycled row never keeps the
        // previous topic's icon.
        if (!TextUtils.isEmpty(topic.getImgUrl())) {
            imageLoader.loadTransformedImage(topic.getImgUrl(), icon);
        } else {
            icon.setImageResource(R.drawable.placeholder_default_logo_big);
        }
        // clicks are consumed without any action
        container.setOnClickListener(v -> {
        });


        return this;
    }

}
