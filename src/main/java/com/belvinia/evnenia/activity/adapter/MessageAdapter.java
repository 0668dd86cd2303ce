package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.user.callback.ItemEventListener;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;
import com.belvinia.evnenia.entity.Group;
import com.belvinia.evnenia.entity.MessageListItem;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.util.ArrayList;

/**
 * Shows the message session list through HeaderAndFooterAdapter, one row per MessageListItem, with
 * name, avatar, time, unread badge and a content line that may carry a state prefix. Each item is
 * either a group or a single user, and that flag decides which object supplies the name and
 * avatar. Taps on the row, its menu and its avatar are passed to the ItemEventListener as
 * onDeleted, onUpdated and onSelected. Data indices reach bindDataViewHolder already shifted past
 * any header.
 */
public class MessageAdapter extends HeaderAndFooterAdapter {

    private Activity activity;

    private LayoutInflater inflater;

    /**
     * May be null; getDataSize then reports 0 rows.
     */
    private ArrayList items;

    private ItemEventListener listener;

    /**
     * Stored at construction; no method shown here reads it.
     */
    private String sessionName;

    private ActivityImageLoader imageLoader;

    public MessageAdapter(Activity activity, ArrayList items, String sessionName) {
        this.activity = activity;
        this.items = items;
        this.sessionName = sessionName;
        imageLoader = new ActivityImageLoader(activity);
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void bindUnread(MessageViewHolder viewHolder, int unreadCount) {
        // Counts of 0 or below hide the badge; 1 to 99 show the number; above 99 show an overflow
        // background with no text, so 150 gives an empty label on the overflow icon.
        if (unreadCount > 0) {
            viewHolder.unreadView.setVisibility(View.VISIBLE);
            if (unreadCount > 99) {
                viewHolder.unreadView.setText("");
                viewHolder.unreadView.setBackgroundResource(R.drawable.over_message_hint_icon);
            } else {
                viewHolder.unreadView.setText("" + unreadCount);
                viewHolder.unreadView.setBackgroundResource(R.drawable.message_hint_icon);
            }
        } else {
            viewHolder.unreadView.setVisibility(View.GONE);
        }
    }

    private void bindContent(int position, MessageViewHolder viewHolder, MessageListItem item) {
        String prefix = "";
        // States 1, 2 and 3 get a bracketed label before the content; any other state gets none.
        switch (item.getState()) {
            case 1:
                prefix = "[草稿] ";
                break;
            case 2:
                prefix = "[发送中] ";
                break;
            case 3:
                prefix = "[发送失败] ";
                break;
            default:
        }
        String content = TextUtils.isEmpty(item.getContent()) ? "" : item.getContent();
        SpannableString s = new SpannableString(prefix + content);
        // The prefix style spans exactly the prefix length, so with no prefix the span is empty
        // and the content keeps its default style.
        s.setSpan(new TextAppearanceSpan(activity, R.style.messageContentPrefixStyle), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.contentView.setText(s);
    }

    @Override
    public int getDataCount() {
        return getDataSize();
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(inflater.inflate(R.layout.message_list_item, parent, false));
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The inherited getItemType returns 0 unless a subclass overrides it, so every data row
        // takes this branch.
        if (getItemType(position) == 0) {
            MessageViewHolder viewHolder = (MessageViewHolder) holder;
            viewHolder.position = position;
            final MessageListItem item = getItem(position);
            boolean isGroup = item.isGroup();
            User u = item.getUser();
            Group g = item.getGroup();
            // Uses the group's nick for group items and the user's nick otherwise; the other
            // object is not read.
            viewHolder.nameView.setText(isGroup ? g.getNick() : u.getNick());
            // A create time of 0 shows no time; otherwise it is divided by 1000 before formatting.
            viewHolder.timeView.setText(item.getCreateTime() == 0 ? "" : StringUtils.formatShortTime(item.getCreateTime() / 1000));
            bindUnread(viewHolder, item.getUnreadCount());
            // Avatar is loaded resized to 35dp in pixels.
            imageLoader.loadImageResized(isGroup ? g.getImgUrl() : u.getImg_url(), viewHolder.avatarView, UiUtils.dpToPxWithApp(35.0F));

            if (TextUtils.isEmpty(item.getContent())) {
                viewHolder.contentView.setText("");
            } else {
                // Content beginning with that bracketed marker is cleared on the item itself and
                // its state reset to 0, so this and later binds show an empty content line with no
                // prefix.
                if (item.getContent().startsWith("[评论]")) {
                    item.setContent("");
                    item.setState(0);
                }
                bindContent(position, viewHolder, item);
            }
            // Click listeners are set only when a listener exists, each capturing the item bound
            // now.
            if (listener != null) {
                viewHolder.rootLayout.setOnClickListener(v -> listener.onDeleted(item));
                viewHolder.menuView.setOnClickListener(v -> listener.onUpdated(item));
                viewHolder.avatarView.setOnClickListener(v -> listener.onSelected(item));
            }
        }
    }

    /**
     * Returns null for indices at or past the data size instead of throwing.
     */
    public MessageListItem getItem(int position) {
        if (position < getDataSize()) {
            return (MessageListItem) items.get(position);
        }
        return null;
    }

    public int getDataSize() {
        return items == null ? 0 : items.size();
    }

    public void setListener(ItemEventListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the row's views and the data index it was last bound to.
     */
    class MessageViewHolder extends FoldableViewHolder {
        CTTextView timeView;
        LinearLayout rootLayout;
        View itemView;
        View menuView;
        ImageView avatarView;
        CTTextView nameView;
        CTTextView contentView;
        CTTextView unreadView;
        int position;
        public MessageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            rootLayout = (LinearLayout) findCachedView(R.id.message_content);
            menuView = findCachedView(R.id.message_manage_iv);
            avatarView = (ImageView) findCachedView(R.id.avatar_iv);
            nameView = (CTTextView) findCachedView(R.id.name_tv);
            contentView = (CTTextView) findCachedView(R.id.content_tv);
            timeView = (CTTextView) findCachedView(R.id.time_tv);
            unreadView = (CTTextView) findCachedView(R.id.unread_tv);
        }
    }
}
