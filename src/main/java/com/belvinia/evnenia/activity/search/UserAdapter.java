/*
 * Shows user search results as rows of avatar and name, one per element of a list the caller hands
 * over through setResults. Row views are inflated from R.layout.user in createDataViewHolder. Each
 * row is filled in bindDataViewHolder, which looks the user up through getUser; positions past the
 * end of the list get a cleared row. Tapping a row opens the user's profile through the hosting
 * BaseActivity, while tapping the avatar starts PersonCenterActivity with the user as an extra.
 */
package com.belvinia.evnenia.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.PersonCenterActivity;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户基础搜索适配器
 */
public class UserAdapter extends BaseResultAdapter {
    /**
     * Keeps the row's container, avatar and two text views found once by id so binding needs no
     * lookups; this class never fills countText, only subclasses do.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup itemLayout;
        public ImageView avatarView;
        public CTTextView nameText;
        public CTTextView countText;

        public UserViewHolder(View view) {
            super(view);
            this.itemLayout = (ViewGroup) view.findViewById(R.id.search_content);
            this.avatarView = (ImageView) view.findViewById(R.id.userinfo_topic_image);
            this.nameText = (CTTextView) view.findViewById(R.id.userinfo_topic_name);
            this.countText = (CTTextView) view.findViewById(R.id.common_topics_counts);
        }

    }

    /**
     * Holds the current results; setResults may replace it with null, which getDataCount reports
     * as zero rows.
     */
    protected List users = new ArrayList();
    protected LayoutInflater inflater;

    public UserAdapter(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.notifyDataSetChanged();
    }

    @Override
    public void setResults(List list) {
        // Keeps the caller's list object itself rather than a copy, and no notify call happens
        // here.
        this.users = list;
    }

    public User getUser(int position) {
        // Returns null instead of throwing when position is past the end: with 3 users, position 3
        // gives 3 >= 4, false, so null.
        return getDataCount() >= position + 1 ? (User) this.users.get(position) : null;
    }

    @Override
    public int getDataCount() {
        if (this.users == null) {
            return 0;
        }
        return this.users.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow rows rather than users and change when the
        // list is reordered.
        return position;
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final User user = getUser(position);
        final UserViewHolder userViewHolder = (UserViewHolder) viewHolder;

        // A recycled holder can still show the previous user's picture and name and hold their
        // listeners, so the missing-user case resets all of them before returning.
        if (user != null) {
            this.imageLoader.loadSmallImage(user.getImg_url(), userViewHolder.avatarView);
        } else {
            // default avatar
            userViewHolder.avatarView.setImageResource(R.drawable.default_user_avatar);
            userViewHolder.nameText.setText("");
            userViewHolder.avatarView.setOnClickListener(null);
            userViewHolder.itemLayout.setOnClickListener(null);
            return;
        }

        // Prefers snick when it has non-blank text, otherwise nick, and parses the chosen string
        // as HTML so markup in names renders instead of showing as tags.
        userViewHolder.nameText.setText(Html.fromHtml(StringUtils.isNotBlank(user.getSnick()) ? user.getSnick() : user.getNick()));

        // Does nothing when the host activity is not a BaseActivity.
        userViewHolder.itemLayout.setOnClickListener(view -> {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).openUserProfile(user, "");
            }
        });

        // The avatar tap opens a different page from the row tap: it starts PersonCenterActivity
        // directly, with no BaseActivity check.
        userViewHolder.avatarView.setOnClickListener(view -> {
            Intent intent = new Intent(activity, PersonCenterActivity.class);
            intent.putExtra("user", user);
            activity.startActivity(intent);
        });

    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup viewGroup, int viewType) {
        return new UserViewHolder(this.inflater.inflate(R.layout.user, viewGroup, false));
    }

    @Override
    public void openLink(String trackerSource, Link link) {
    }

    @Override
    public List getResults() {
        // Returns the same list object setResults stored, or null if null was set.
        return this.users;
    }

}
