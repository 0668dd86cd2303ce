/*
 * Flattens a list of GroupTopic entries into one RecyclerView list, where each group's header row
 * is followed by that group's children for the current groupType. getDataCount, getItemType and
 * getItem walk the groups in the same order, so a flat position maps to a header (type 0,
 * GroupViewHolder) or a child (type 1, TopicViewHolder). In PUBLISH_TOPIC mode the rows are
 * instead the first group's sections, each shown as a topic row. Binding is left to subclasses
 * through bindGroupViewHolder and bindTopicViewHolder, which also get the listener and whether a
 * row is followed by a child.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;
import com.belvinia.evnenia.entity.GroupTopic;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.util.List;

/**
 * Base adapter listing topics under their groups
 */
public class BaseGroupTopicAdapter extends GetMoreAdapter {
    List<GroupTopic> groups;
    /**
     * Cached flat row count, also read by hasChildren. Outside PUBLISH_TOPIC it is summed only
     * while it is 0, so it keeps the first non-zero total even if groups change later.
     */
    int itemCount = 0;
    /**
     * Chooses which child list getChild returns. PUBLISH_TOPIC switches every lookup to the first
     * group's sections.
     */
    TypeUtil.GroupTopicType groupType;

    ActivityImageLoader topicImageLoader;
    OnTopicActionListener listener;

    public BaseGroupTopicAdapter(Activity activity, RecyclerView listView, List<GroupTopic> groups) {
        super(activity, listView);
        this.groups = groups;
        topicImageLoader = new ActivityImageLoader(this.activity);
    }

    public void setListener(OnTopicActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getDataCount() {
        // In PUBLISH_TOPIC mode the count is read again on each call. With null or empty groups it
        // is not updated and keeps its last value.
        if (groupType == TypeUtil.GroupTopicType.PUBLISH_TOPIC) {
            if (groups != null && groups.size() > 0) {
                itemCount = groups.get(0).getSections().size();
            }
        } else {
            if (itemCount == 0) {
                for (GroupTopic groupTopic : groups) {
                    // Each group counts as its children plus one header. For example, 2 and 1
                    // children give 3+2=5. A group whose child list is null adds only its header.
                    itemCount += (groupTopic.getChild(groupType) == null ? 0 : groupTopic.getChild(groupType).size()) + 1;
                }
            }
        }
        return itemCount;
    }

    @Override
    public int getItemType(int position) {
        if (groupType == TypeUtil.GroupTopicType.PUBLISH_TOPIC) {
            return 1;
        }
        // index ends on the flat position of each group's last row. For groups with 2 and 1
        // children, position 0 is a header, 1 and 2 are children, 3 is a header and 4 is a child;
        // for position 2, index goes 0 and then 2, and 2 <= 2 gives 1.
        int index = -1;
        for (GroupTopic groupTopic : groups) {
            index++;
            if (index == position) {
                return 0;
            } else {
                index += groupTopic.getChild(groupType) == null ? 0 : groupTopic.getChild(groupType).size();
                if (position <= index) {
                    return 1;
                }
            }
        }
        // A position past the last group falls through to type 0.
        return 0;
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class and the object type match because getItemType and getItem use the same
        // walk.
        Object object = getItem(position);
        if (holder instanceof GroupViewHolder) {
            bindGroupViewHolder((GroupViewHolder) holder, (GroupTopic) object, listener);
        } else {
            bindTopicViewHolder((TopicViewHolder) holder, (Topic) object, hasChildren(position), position, topicImageLoader, listener);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // View type 1 builds a topic row; any other type, including 0, builds a group header.
        if (viewType == 1) {
            return new TopicViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_topic, parent, false));
        } else {
            return new GroupViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_group_topic, parent, false));
        }
    }

    public Object getItem(int position) {
        if (groupType == TypeUtil.GroupTopicType.PUBLISH_TOPIC) {
            if (groups != null && groups.size() > 0) {
                return groups.get(0).getSections().get(position);
            } else {
                return null;
            }
        }
        int index = -1;
        for (GroupTopic groupTopic : groups) {
            index++;
            if (index == position) {
                return groupTopic;
            } else {
                index += groupTopic.getChild(groupType) == null ? 0 : groupTopic.getChild(groupType).size();
                if (position <= index) {
                    // The child index counts back from the group's last flat position. With 2
                    // children, index is 2, so position 1 gives 2-1-1=0 and position 2 gives 1.
                    return groupTopic.getChild(groupType).get((groupTopic.getChild(groupType) == null ? 0 : groupTopic.getChild(groupType).size()) - 1 - (index - position));
                }
            }
        }
        // A position past the last group returns null.
        return null;
    }

    public interface OnTopicActionListener {
        void onGroupClicked(GroupTopic groupTopic);

        void onTopicClicked(Topic topic);

        void onTopicLongClicked(Topic topic);
    }


    static class TopicViewHolder extends FoldableViewHolder {
        ImageView imageView;
        CTTextView titleView;
        CTTextView countView;
        CTTextView timeView;
        CTTextView tagView;
        LinearLayout tagLayout;
        View divider;

        public TopicViewHolder(View view) {
            super(view);
            imageView = (ImageView) findCachedView(R.id.image);
            titleView = (CTTextView) findCachedView(R.id.title);
            countView = (CTTextView) findCachedView(R.id.count_label);
            timeView = (CTTextView) findCachedView(R.id.time_label);
            tagView = (CTTextView) findCachedView(R.id.tag_label);
            tagLayout = (LinearLayout) findCachedView(R.id.tag_layout);
            divider = findCachedView(R.id.divider);
        }
    }

    static class GroupViewHolder extends FoldableViewHolder {
        CTTextView titleView;
        CTTextView subtitleView;

        public GroupViewHolder(View view) {
            super(view);
            titleView = (CTTextView) findCachedView(R.id.group_title);
            subtitleView = (CTTextView) findCachedView(R.id.subtitle);
        }
    }

    /**
     * Empty hook: subclasses fill in the header row.
     */
    public void bindGroupViewHolder(GroupViewHolder holder, GroupTopic groupTopic, OnTopicActionListener listener) {
    }

    /**
     * Empty hook: subclasses fill in a topic row, using hasChild and the shared topicImageLoader.
     */
    public void bindTopicViewHolder(TopicViewHolder holder, Topic topic, boolean hasChild, int position, ActivityImageLoader imageLoader, OnTopicActionListener listener) {
    }

    boolean hasChildren(int position) {
        // Uses the cached itemCount, so the last row, such as position 4 of 5, always reports no
        // children. Any other row has children when the next row is not a group header.
        if (position + 1 >= itemCount) {
            return false;
        } else {
            return !(getItem(position + 1) instanceof GroupTopic);
        }
    }
}
