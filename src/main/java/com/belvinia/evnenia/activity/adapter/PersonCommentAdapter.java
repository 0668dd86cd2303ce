/*
 * Supplies the data rows to LoadMoreAdapter through getDataCount, createDataViewHolder and
 * bindDataViewHolder, and reuses MyActionCommentAdapter's comment holder and layout. Each bind
 * fills the vote counts, the relative time, the comment text and the quoted parent, then sets a
 * tap that publishes the comment's link and opens CommentActivity.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.util.StringUtils;

import java.util.ArrayList;

/**
 * A user's comments in the rows of MyActionCommentAdapter; a tap opens the link's comments at
 * that comment.
 */
public class PersonCommentAdapter extends LoadMoreAdapter {

    private ArrayList<PersonComment> comments;
    private final LayoutInflater inflater;

    public PersonCommentAdapter(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
        inflater = LayoutInflater.from(activity);
    }

    /** Keeps the list itself, so the screen's changes show on the next redraw. */
    public void setComments(ArrayList<PersonComment> comments) {
        this.comments = comments;
    }

    @Override
    protected int getDataCount() {
        // Before setComments is called there are no data rows.
        return comments == null ? 0 : comments.size();
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // The holder type belongs to MyActionCommentAdapter, so the cast in bindDataViewHolder
        // holds only while rows are created here with this holder.
        return new MyActionCommentAdapter.CommentViewHolder(inflater.inflate(R.layout.list_item_my_action_comment, parent, false));
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder vh, int position) {
        final PersonComment comment = comments.get(position);
        MyActionCommentAdapter.CommentViewHolder holder = (MyActionCommentAdapter.CommentViewHolder) vh;
        holder.upView.setText(StringUtils.formatCount(comment.getUps()));
        holder.downView.setText(StringUtils.formatCount(comment.getDowns()));
        // created_time is divided by 1000 before formatting, so 5000 becomes 5. The activity used
        // here is the field inherited from the superclass.
        holder.timeView.setText(StringUtils.formatRelativeTime(comment.getCreated_time() / 1000L, activity));
        StringUtils.bindPersonCommentText(activity, comment, holder.contentView);
        // A reply quotes its parent's text; a comment with no parent shows a line naming the
        // link's title instead.
        holder.parentCommentView.setText(comment.getParentComments() != null
                ? comment.getParentComments().getContent()
                : activity.getString(R.string.comments_from_stories, comment.getLink_title()));
        holder.rootView.setOnClickListener(v -> {
            // The link is passed through the shared EvneNiaApp.currentLink, not the intent, so it
            // has to be set before startActivity. The fixedPositionCommentId extra carries this
            // comment's id.
            EvneNiaApp.currentLink = comment.getLink();
            Intent intent = new Intent(activity, CommentActivity.class);
            intent.putExtra("title", activity.getResources().getString(R.string.news_comments));
            intent.putExtra("fixedPositionCommentId", comment.getId());
            activity.startActivity(intent);
        });
    }
}
