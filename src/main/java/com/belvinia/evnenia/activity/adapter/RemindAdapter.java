/*
 * Binds reminder messages into list rows, built on GetMoreAdapter: avatar, nickname, relative
 * time, the message text with links, and either a quoted parent comment or the linked page's image
 * or title, depending on the comments type. One click listener, created per row, routes taps by
 * view id to a user profile, to CommentActivity through openComments, or to the RemindListener.
 * The listener is called only when the user is not restricted, not banned and logged in.
 * openComments sets handlingClick, which the owner reads and resets through the public accessors.
 * The opened link is passed through the static EvneNiaApp.currentLink.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.RemindMessage;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ClickableSpanTouchListener;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.util.ArrayList;

/**
 * 消息 Adapter
 */
public class RemindAdapter extends GetMoreAdapter {

    private Activity activity;
    /**
     * Must be non-null, because getDataCount calls size on it directly.
     */
    private ArrayList messages;
    private LayoutInflater inflater;
    private RemindListener listener;
    /**
     * Set to true by openComments. Nothing in this class sets it back to false; the owner clears
     * it through setHandlingClick.
     */
    private boolean handlingClick = false;

    public RemindAdapter(Activity activity, ArrayList messages, RecyclerView recyclerView, String fromTag) {
        super(activity, recyclerView);
        this.activity = activity;
        this.messages = messages;
        // fromPage is inherited; it carries fromTag and is passed to openUserProfile when the
        // avatar or nickname is tapped.
        this.fromPage = fromTag;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public RemindMessage getMessage(int position) {
        // Returns null only when the list is empty. Otherwise position goes straight to get, so it
        // must be in range.
        return getDataCount() == 0 ? null : (RemindMessage) messages.get(position);
    }

    public boolean isHandlingClick() {
        return handlingClick;
    }

    public void setHandlingClick(boolean handlingClick) {
        this.handlingClick = handlingClick;
    }

    public void setListener(RemindListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getDataCount() {
        return messages.size();
    }


    /**
     * Falls back to the round logo when there is no sender or no image URL. This also resets the
     * image on a recycled holder.
     */
    private void bindAvatar(RemindMessage message, RemindViewHolder viewHolder) {
        if (message.getFromUser() != null && !TextUtils.isEmpty(message.getFromUser().getImg_url())) {
            imageLoader.loadSmallImage(message.getFromUser().getImg_url(), viewHolder.avatarView);
        } else {
            viewHolder.avatarView.setImageResource(R.drawable.ic_logo_round);
        }
    }

    /**
     * Expects getLinks() to be non-null. The only caller reaches it inside a non-null check and
     * with a non-empty URL, so there the GONE branch does not run.
     */
    private void bindLinkImage(RemindMessage message, RemindViewHolder viewHolder, int position) {
        String imgUrl = message.getLinks().getImg_url();

        if (TextUtils.isEmpty(imgUrl)) {
            viewHolder.linkImageView.setVisibility(View.GONE);
        } else {
            viewHolder.linkImageView.setVisibility(View.VISIBLE);
            imageLoader.loadTransformedImage(imgUrl, viewHolder.linkImageView);
        }
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder vh, int position) {
        final RemindViewHolder viewHolder = (RemindViewHolder) vh;
        final RemindMessage message = getMessage(position);

        if (message == null) {
            return;
        }

        bindAvatar(message, viewHolder);

        // The nickname is set only when the message has a sender.
        if (message.getFromUser() != null) {
            viewHolder.nickView.setText(message.getFromUser().getNick());
        }

        viewHolder.timeView.setText(StringUtils.formatRelativeTime(message.getCreateTime() / 1000L, activity));

        // 处理网页的提醒
        if (message.getCommentsType() == 2) {
            // 图片、标题的显示

            viewHolder.parentLayout.setVisibility(View.GONE);
            viewHolder.linkLayout.setVisibility(View.VISIBLE);

        }
        // 处理评论的提醒
        else {
            // 原评论、图片的显示

            viewHolder.parentLayout.setVisibility(View.VISIBLE);
            viewHolder.linkLayout.setVisibility(View.GONE);

            // A parent comment that has a picture gets the literal suffix [图片] appended. With no
            // parent, the link's title is quoted, or empty text is shown when there is no link.
            if (message.getParentComments() != null) {
                if (TextUtils.isEmpty(message.getParentComments().getPictureUrl())) {
                    viewHolder.parentContentView.setText(message.getParentComments().getContent());
                } else {
                    viewHolder.parentContentView.setText(message.getParentComments().getContent() + "[图片]");
                }
            } else {
                viewHolder.parentContentView.setText(message.getLinks() == null ? "" : message.getLinks().getTitle());
            }
        }

        // Whenever a link exists, exactly one of its image and its title is visible: an empty
        // image URL shows the title, otherwise bindLinkImage loads the image.
        if (message.getLinks() != null) {
            if (TextUtils.isEmpty(message.getLinks().getImg_url())) {
                viewHolder.linkImageView.setVisibility(View.GONE);
                viewHolder.linkTitleView.setVisibility(View.VISIBLE);

                viewHolder.linkTitleView.setText(message.getLinks().getTitle());
            } else {
                bindLinkImage(message, viewHolder, position);
                viewHolder.linkImageView.setVisibility(View.VISIBLE);
                viewHolder.linkTitleView.setVisibility(View.GONE);
            }
        }

        // The content is the dissent tag, when it is non-empty, followed by the message text. The
        // tag is also passed on its own to setLinkedContentText.
        final StringBuffer unescapedContent = new StringBuffer();
        String dissentTag = message.getDissentTag();
        if (!TextUtils.isEmpty(dissentTag)) {
            unescapedContent.append(dissentTag);
        }
        unescapedContent.append(message.getContent());

        StringUtils.setLinkedContentText(activity, unescapedContent, message.getPictureUrl(), dissentTag, viewHolder.contentView, false, 3);

        // Routing: avatar and nickname open the profile, but only from a BaseActivity. The reply
        // area and the content text open comments positioned at the reminder's own comment. The
        // link area passes 0, so no position is set. The parent quote positions at the parent's id
        // when a parent exists.
        final View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.circle_image_remind_user:
                case R.id.textview_remind_name:
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).openUserProfile(message.getFromUser(), fromPage);
                    }
                    break;
                case R.id.relay_remind_reply_comment:
                    openComments(message, message.getCommentsId());
                    break;
                case R.id.relay_remind_reply_content:
                    openComments(message, 0);
                    break;
                case R.id.textview_remind_reply_content:
                    openComments(message, message.getCommentsId());
                    break;
                case R.id.textview_comment:
                    if (message.getParentComments() != null) {
                        openComments(message, Integer.parseInt(message.getParentComments().getId()));
                    }
                    break;
                case R.id.imageview_remind_action:
                    if (!UserApi.isRestricted(activity)
                            && !UserApi.checkBanned(activity) && UserApi.checkLoggedIn(activity)) {
                        // setListener must have been called before an action tap, because listener
                        // is used here without a null check.
                        listener.onAction(message);
                    }
                    break;
            }
        };

        viewHolder.actionView.setOnClickListener(onClickListener);
        viewHolder.avatarView.setOnClickListener(onClickListener);
        viewHolder.nickView.setOnClickListener(onClickListener);
        viewHolder.contentView.setOnClickListener(onClickListener);
        viewHolder.parentContentView.setOnClickListener(onClickListener);
        viewHolder.linkLayout.setOnClickListener(onClickListener);
        viewHolder.replyLayout.setOnClickListener(onClickListener);

        // The movement method and ClickableSpanTouchListener make link spans in the content
        // tappable. The same view also carries the row click listener.
        viewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        viewHolder.contentView.setOnTouchListener(ClickableSpanTouchListener.getInstance());

    }

    /**
     * fixedCommentId 0 means the intent gets no position, fromPage or title extras. For example, a
     * link-area tap passes 0 and only the link is handed over. Tracker info, with source "0" and
     * page "提醒", is updated only when a link exists.
     */
    private void openComments(RemindMessage message, int fixedCommentId) {
        handlingClick = true;
        Link link = message.getLinks();
        if (link != null) {
            link.updateCtTrackerInfo(0, "0", "提醒");
        }
        // Assigned even when the message has no link, so currentLink can be set to null here.
        EvneNiaApp.currentLink = message.getLinks();

        Intent intent = new Intent(activity, CommentActivity.class);
        if (fixedCommentId != 0) {
            intent.putExtra("fixedPositionCommentId", fixedCommentId);
            intent.putExtra("fromPage", "提醒");
            intent.putExtra("title", activity.getResources().getString(R.string.news_comments));
        }
        activity.startActivity(intent);
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_remind, parent, false);
        return new RemindViewHolder(view);
    }

    /**
     * Looks up every view once per inflated row. linkLayout and replyLayout are also click
     * targets, matched by id in the row listener.
     */
    static class RemindViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        CTTextView nickView;
        CTTextView timeView;
        CTTextView contentView;

        RelativeLayout linkLayout;
        ImageView linkImageView;
        CTTextView linkTitleView;

        LinearLayout parentLayout;
        CTTextView parentContentView;

        RelativeLayout replyLayout;

        CTTextView actionView;

        public RemindViewHolder(View rootView) {
            super(rootView);
            avatarView = (ImageView) rootView.findViewById(R.id.circle_image_remind_user);
            nickView = (CTTextView) rootView.findViewById(R.id.textview_remind_name);
            timeView = (CTTextView) rootView.findViewById(R.id.textview_comment_time);
            replyLayout = (RelativeLayout) rootView.findViewById(R.id.relay_remind_reply_comment);
            contentView = (CTTextView) rootView.findViewById(R.id.textview_remind_reply_content);
            actionView = rootView.findViewById(R.id.imageview_remind_action);
            linkImageView = (ImageView) rootView.findViewById(R.id.imageview_link_img);
            linkTitleView = (CTTextView) rootView.findViewById(R.id.text_recommend_title);
            parentLayout = (LinearLayout) rootView.findViewById(R.id.linear_remind_parent_comment);
            parentContentView = rootView.findViewById(R.id.textview_comment);
            linkLayout = (RelativeLayout) rootView.findViewById(R.id.relay_remind_reply_content);
        }
    }

    /**
     * Receives an action-button tap with that row's message, but only after the restriction, ban
     * and login checks pass.
     */
    public interface RemindListener {
        void onAction(RemindMessage message);
    }

}
