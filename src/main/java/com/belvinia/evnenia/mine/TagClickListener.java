package com.belvinia.evnenia.mine;

import android.view.View;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.customfont.PublishTextView;

/**
 * A tap on a tag of PublishActivity: it becomes the selected tag; a subject tag (type 1) sets the
 * subject and the title hint, a topic tag (type 2) the topic the post goes to.
 */
class TagClickListener implements View.OnClickListener {
    private final PublishActivity activity;
    private final PublishTextView tagView;
    private final String name;

    TagClickListener(PublishActivity activity, PublishTextView tagView, String name) {
        this.activity = activity;
        this.tagView = tagView;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        if (activity.selectedView != null && activity.selectedView != tagView) {
            activity.selectedView.applyUnselectedStyle();
        }
        activity.selectedView = tagView;
        tagView.applySelectedStyle();
        if (tagView.getCurSelectType() == 1) {
            activity.subjectView.setText(name);
            activity.selectedSubject = activity.findSubject(name);
            activity.updateHint();
        } else {
            activity.topicView.setText(activity.getString(R.string.publis_type_topic, name));
            activity.topicId = tagView.getKeyWord();
            activity.presenter.setTopicId(activity.topicId);
        }
    }
}
