/*
 * Shows notice messages in a RecyclerView, built on LoadMoreAdapter. Each row renders the message
 * HTML with tappable links, a date label and an avatar. The list may hold either NoticeMessage or
 * NoticeMsg entries; getMessage turns a NoticeMsg into a NoticeMessage through a JSON round trip,
 * so binding deals with one type. Tapping the avatar opens PersonCenterActivity only when the
 * message has an advice user.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.PersonCenterActivity;
import com.belvinia.evnenia.entity.NoticeMessage;
import com.belvinia.evnenia.entity.NoticeMsg;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.util.ArrayList;

public class NoticeAdapter extends LoadMoreAdapter {

    /**
     * Held by reference from the constructor. Entries are NoticeMessage or NoticeMsg, and null
     * counts as empty.
     */
    private ArrayList messages;
    private Activity activity;
    private LayoutInflater inflater;

    public NoticeAdapter(Activity activity, ArrayList messages, RecyclerView recyclerView) {
        super(activity, recyclerView);
        this.activity = activity;
        this.messages = messages;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public NoticeMessage getMessage(int position) {
        // The bounds check runs first, so get is never called past the end. A NoticeMsg yields a
        // new NoticeMessage on each call, so changes made to the returned object are not kept in
        // the list.
        if (position < getDataCount() && messages.get(position) instanceof NoticeMsg) {
            // The older notice screen lists NoticeMsg entries: read as a NoticeMessage.
            NoticeMessage message = new NoticeMessage();
            message.parseJson(((NoticeMsg) messages.get(position)).toJson());
            return message;
        }
        // Positions at or past the end give null, which bindDataViewHolder skips.
        return position < getDataCount() ? (NoticeMessage) messages.get(position) : null;
    }

    @Override
    public int getDataCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Picks the avatar source in order: the advice user's image first, then the message's own
     * image URL, otherwise an empty string is passed to the loader. imageLoader comes from the
     * base adapter.
     */
    private void loadAvatar(NoticeMessage message, ImageView avatarView, int position) {
        String avatarUrl = "";
        if (message.getAdviceUser() != null) {
            avatarUrl = message.getAdviceUser().getImg_url();
        } else if (!TextUtils.isEmpty(message.getImgUrl())) {
            avatarUrl = message.getImgUrl();
        }
        imageLoader.loadSmallImage(avatarUrl, avatarView);
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder vh, int position) {
        final NoticeMessage message = getMessage(position);
        if (message == null) {
            return;
        }

        final NoticeViewHolder noticeHolder = (NoticeViewHolder) vh;
        String content = message.getContent();
        // Anchors are wrapped in a blue font tag only when an opening <a comes before a closing
        // </a>. For example, "see <a href=x>here</a>" becomes "see <font color="#3399fd"><a
        // href=x>here</a></font>". replace changes every occurrence, not just the first.
        if (content.contains("<a") && content.contains("</a>") && content.indexOf("<a") < content.indexOf("</a>")) {
            content = content.replace("</a>", "</a></font>").replace("<a", "<font color=\"#3399fd\"><a");
        }
        Spanned messageSpan = Html.fromHtml(content);
        noticeHolder.contentView.setText(messageSpan);
        // Without LinkMovementMethod, the anchor spans that Html.fromHtml creates would not
        // respond to taps.
        noticeHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // createTime is divided by 1000, so it is taken as milliseconds and the label gets
        // seconds.
        noticeHolder.timeView.setText(StringUtils.formatDateLabel(message.getCreateTime() / 1000L));
        loadAvatar(message, noticeHolder.avatarView, position);
        // The listener is attached on every row, but it does nothing for messages without an
        // advice user.
        noticeHolder.avatarView.setOnClickListener((v) -> {
            if (message.getAdviceUser() != null) {
                Intent intent = new Intent(activity, PersonCenterActivity.class);
                intent.putExtra("user", message.getAdviceUser());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new NoticeViewHolder(inflater.inflate(R.layout.list_item_notice, parent, false));
    }

    /**
     * The holder is an inner, non-static class, so each holder keeps a reference to its adapter.
     */
    class NoticeViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView; // 头像
        CTTextView contentView; // 通知内容
        CTTextView timeView;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.imageview_notice_avatar);
            contentView = (CTTextView) itemView.findViewById(R.id.textview_remind_reply_content);
            timeView = (CTTextView) itemView.findViewById(R.id.textview_comment_time);
        }
    }
}
