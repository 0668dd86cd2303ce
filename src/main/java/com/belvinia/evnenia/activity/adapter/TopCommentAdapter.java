/*
 * A plain RecyclerView adapter with no load-more footer: setData swaps in a whole list and redraws
 * every row, and each bind copies four TopComment fields into the holder's text views.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.TopComment;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.util.ArrayList;

/** The top comments list: each row shows the author, the comment, its votes and its link's title. */
public class TopCommentAdapter extends RecyclerView.Adapter<TopCommentAdapter.ViewHolder> {
    private final Activity activity;
    /**
     * Starts empty, so the list has zero rows before setData is called.
     */
    private ArrayList<TopComment> comments = new ArrayList<>();

    public TopCommentAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(ArrayList<TopComment> comments) {
        // The list is kept, not copied; a null list is allowed and counts as zero rows.
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(activity.getLayoutInflater().inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TopComment comment = comments.get(position);
        holder.nick.setText(comment.getNick());
        holder.content.setText(comment.getContent());
        // The vote count goes through formatCount, as the up counts in the other lists do.
        holder.up.setText(StringUtils.formatCount(comment.getVoteCount()));
        holder.linkTitle.setText(comment.getLinkTitle());
    }

    @Override
    public int getItemCount() {
        // The null check keeps the count at zero after setData(null), so onBindViewHolder is never
        // called for that list.
        return comments == null ? 0 : comments.size();
    }

    /**
     * Holds the four text views, found once for each inflated row, so a bind does not search the
     * layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final CTTextView nick;
        final CTTextView content;
        final CTTextView up;
        final CTTextView linkTitle;

        ViewHolder(View view) {
            super(view);
            nick = view.findViewById(R.id.uname);
            content = view.findViewById(R.id.comment_content);
            up = view.findViewById(R.id.up);
            linkTitle = view.findViewById(R.id.extra);
        }
    }
}
