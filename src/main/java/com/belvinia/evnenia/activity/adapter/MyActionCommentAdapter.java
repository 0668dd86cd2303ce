/*
 * Backs a RecyclerView list of the user's own comments, built on GetMoreAdapter. The comment list
 * is swapped in through setComments, and each row shows up and down counts, relative time, the
 * comment text, and either the replied-to comment or the story title. Up and down taps go to the
 * MyActionPresenter as votes of 1 and -1. Tapping the row or the quoted parent stores the
 * comment's Link in EvneNiaApp.currentLink and starts CommentActivity with a comment id to
 * position on. The presenter's search keyword, kept as fromPage, and the tracker source read at
 * construction go into both the link's tracker info and the intent.
 */
package com.belvinia.evnenia.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.mvp.presenter.MyActionPresenter;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.util.ArrayList;

import app.analytics.EventLogger;

/**
 * 评论 Adapter
 */
public class MyActionCommentAdapter extends GetMoreAdapter {

    private Context context;
    /**
     * Raw list of PersonComment objects. setComments replaces it with the caller's own list, and
     * it may become null, which getDataCount treats as empty.
     */
    private ArrayList comments = new ArrayList();
    private LayoutInflater inflater;
    private MyActionPresenter presenter;
    private UserApi apiClient;
    private String trackerSource;

    public MyActionCommentAdapter(Context context, RecyclerView recyclerView, MyActionPresenter presenter) {
        super(context, recyclerView);
        this.context = context;
        this.presenter = presenter;
        // fromPage is inherited from the base adapter. Here it holds the presenter's search
        // keyword, which is later sent as the fromPage extra and as a tracker field.
        this.fromPage = presenter.getSearchKeyword();
        apiClient = new UserApi(context);
        // Read once here, so every click during this adapter's lifetime reports the same tracker
        // source.
        trackerSource = EventLogger.getTrackerSource();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns null instead of reading past the end. For example, position 5 with 5 comments gives
     * 6 >= 5 as false, so the result is null. bindDataViewHolder and getItemId both rely on that
     * null.
     */
    public PersonComment getComment(int position) {
        if (getDataCount() >= position + 1) {
            return (PersonComment) comments.get(position);
        }
        return null;
    }

    /**
     * Keeps a reference to the caller's list, so the caller's later edits show up here. This
     * method sends no change notification to the RecyclerView.
     */
    public void setComments(ArrayList comments) {
        this.comments = comments;
    }

    @Override
    public int getDataCount() {
        return this.comments == null ? 0 : comments.size();
    }

    /**
     * Fills one row from a comment and attaches the vote listener. It is called again on every
     * bind because holders are recycled between comments.
     */
    private void bindComment(final PersonComment comment, final CommentViewHolder commentHolder) {
        // 设置顶数、踩数
        commentHolder.upView.setText(StringUtils.formatCount(comment.getUps()));
        commentHolder.downView.setText(StringUtils.formatCount(comment.getDowns()));

        String content = comment.getContent();

        // 展示时间
        long createTime = comment.getCreated_time();
        // created_time is divided by 1000, so it is taken as milliseconds and passed on in
        // seconds; for example, 90000 becomes 90.
        commentHolder.timeView.setText(StringUtils.formatRelativeTime(createTime / 1000L, context));

        // The dissent tag is cleared on the PersonComment object itself before its text is bound,
        // so the change stays on that comment.
        comment.setDissentTag("");
        StringUtils.bindPersonCommentText(context, comment, commentHolder.contentView);

        // 原评论显示
        String parentComment;
        // When there is no parent comment, the row quotes the story instead, filling
        // comments_from_stories with the link title.
        if (comment.getParentComments() != null) {
            parentComment = comment.getParentComments().getContent();
        } else {
            parentComment = context.getString(R.string.comments_from_stories, comment.getLink_title());
        }
        commentHolder.parentCommentView.setText(parentComment);

        // is_vote acts as three states: 1 checks the up icon, -1 checks the down icon, and any
        // other value leaves both normal. Each branch sets a drawable, so a recycled holder never
        // keeps the previous row's icon.
        if (comment.is_vote() == 1) {
            commentHolder.upView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_card_up_checked, 0, 0, 0);
        } else {
            commentHolder.upView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_card_up_normal, 0, 0, 0);
        }
        if (comment.is_vote() == -1) {
            commentHolder.downView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_card_down_checked, 0, 0, 0);
        } else {
            commentHolder.downView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_card_down_normal, 0, 0, 0);
        }

        // One listener serves both vote views and switches on the clicked view's id. The lambda
        // captures this row's comment, so it is attached again on every bind.
        final View.OnClickListener commentVoteListener = (v) -> {
            switch (v.getId()) {
                case R.id.textview_comment_up:
                    presenter.votePersonComment(comment, 1);
                    break;
                case R.id.textview_comment_down:
                    presenter.votePersonComment(comment, -1);
                    break;
            }
        };

        commentHolder.upView.setOnClickListener(commentVoteListener);
        commentHolder.downView.setOnClickListener(commentVoteListener);

        // The main content is passed false and the parent quote true, so the text size setting can
        // size the two differently.
        StringUtils.applyTextSizeSetting(context, commentHolder.contentView, false);
        StringUtils.applyTextSizeSetting(context, commentHolder.parentCommentView, true);
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder vh, int position) {
        // Positions with no comment leave the holder as it was and attach no click listeners.
        final PersonComment comment = getComment(position);
        if (comment == null) {
            return;
        }

        final CommentViewHolder commentHolder = (CommentViewHolder) vh;
        bindComment(comment, commentHolder);

        // 点击评论，进入评论界面
        commentHolder.rootView.setOnClickListener((v) -> {
            Link link = comment.getLink();
            // The link's subject id is forced to -1 and its tracker info refreshed before it is
            // put in EvneNiaApp.currentLink and CommentActivity is started.
            link.setSubject_id(-1);
            link.updateCtTrackerInfo(0, trackerSource, fromPage);
            // The link is handed over through the static EvneNiaApp.currentLink rather than the
            // intent, and it is set before startActivity.
            EvneNiaApp.currentLink = link;
            Intent intent = new Intent(context, CommentActivity.class);
            intent.putExtra("fromPage", fromPage);
            intent.putExtra("title", context.getResources().getString(R.string.news_comments));
            // Carries this comment's own id. The parent-quote listener below passes the parent's
            // id instead.
            intent.putExtra("fixedPositionCommentId", comment.getId());
            context.startActivity(intent);
        });

        // 点击被回复的评论进入评论详情页面
        commentHolder.parentCommentView.setOnClickListener((v) -> {
            Link link = comment.getLink();
            link.setSubject_id(-1);
            link.updateCtTrackerInfo(0, trackerSource, fromPage);
            EvneNiaApp.currentLink = link;
            Intent intent = new Intent(context, CommentActivity.class);
            intent.putExtra("fromPage", fromPage);
            if (comment.getParentComments() != null) {
                // The parent's id is held as a string and is parsed to an int. When there is no
                // parent, the extra is left out.
                intent.putExtra("fixedPositionCommentId", Integer.parseInt(comment.getParentComments().getId()));
            }
            context.startActivity(intent);
        });

    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the XML layout params apply. attachToRoot is false because
        // RecyclerView adds the view itself.
        return new CommentViewHolder(inflater.inflate(R.layout.list_item_my_action_comment, parent, false));
    }

    /**
     * Caches the row's text views once per inflated view, so binding does no findViewById lookups.
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        CTTextView parentCommentView;
        CTTextView contentView; // 评论内容
        CTTextView upView; // 顶
        CTTextView downView; // 踩
        CTTextView timeView;

        public CommentViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            timeView = (CTTextView) rootView.findViewById(R.id.textview_comment_time);
            upView = (CTTextView) rootView.findViewById(R.id.textview_comment_up);
            downView = (CTTextView) rootView.findViewById(R.id.textview_comment_down);
            contentView = (CTTextView) rootView.findViewById(R.id.textview_comment);
            parentCommentView = (CTTextView) rootView.findViewById(R.id.textview_parent_comment);
        }
    }

    @Override
    public long getItemId(int position) {
        final PersonComment comment = getComment(position);
        if (comment != null) {
            return comment.getId();
        }
        return 0;
    }
}
