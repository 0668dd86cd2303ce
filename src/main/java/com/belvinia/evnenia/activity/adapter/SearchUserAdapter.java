/*
 * Lays out one row of searched users, with the count and spacing sized to the window width.
 * setUsers must run before binding. It works out how many 50 dp slots fit in the window width
 * minus 20 dp, then sets maxVisible and the horizontal margin. getItemCount reports maxVisible,
 * not the list size. When there are more users than slots, the last slot becomes a "more users"
 * entry, and the click listener is told so through its isMore flag.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.UserViewHolder> {

    private Activity activity;
    private String keyword;

    private List users = new ArrayList();
    /**
     * The number of slots shown. It stays zero until setUsers runs, so nothing is bound before
     * then.
     */
    private int maxVisible;
    private int spacing;
    private ActivityImageLoader imageLoader;
    private UserClickListener listener;

    public SearchUserAdapter(Activity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
        imageLoader = new ActivityImageLoader(activity);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        final User user = (User) users.get(position);
        // The last slot shows the "more" entry only when users were cut off. For example, with 6
        // slots and 12 users, position 5 shows "more".
        if (position == maxVisible - 1 && users.size() > maxVisible) {
            holder.nameView.setText(activity.getResources().getString(R.string.search_more_user));
            holder.avatarView.setImageResource(R.drawable.ic_more_man);
        } else {
            holder.nameView.setText(Html.fromHtml(StringUtils.isNotBlank(user.getSnick()) ? user.getSnick() : user.getNick()));
            imageLoader.loadSmallImage(user.getImg_url(), holder.avatarView);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.nameView.getLayoutParams();
        // The first item gets only a right margin, the last slot only a left margin, and the
        // middle items both, so each gap between neighbours is 2 × spacing.
        if (position == 0) {
            layoutParams.setMargins(0, 0, spacing, 0);
        } else if (position == (maxVisible - 1)) {
            layoutParams.setMargins(spacing, 0, 0, 0);
        } else {
            layoutParams.setMargins(spacing, 0, spacing, 0);
        }
        holder.nameView.setLayoutParams(layoutParams);

        // isMore uses the same test as the binding above, so the listener learns whether the
        // "more" slot was tapped.
        holder.container.setOnClickListener((v) -> listener.onUserClick(user, position == maxVisible - 1 && users.size() > maxVisible));
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_search_hot_user, viewGroup, false);
        return new UserViewHolder(view);
    }

    public void setOnUserClickListener(UserClickListener listener) {
        this.listener = listener;
    }

    public void setUsers(List users) {
        // Keeps the caller's list by reference and sends no change notification.
        this.users = users;

        int parentWidth = UiUtils.getWindowWidth(activity) - UiUtils.dpToPxWithApp(20.0F);
        // Example: at density 1, a 360 px window gives parentWidth 340 and supportSize 340 / 50 =
        // 6.
        int supportSize = parentWidth / UiUtils.dpToPxWithApp(50.0F);
        // 如果用户的个数比能完全全部显示的个数还要少，则按个数均分显示
        if (this.users.size() < supportSize) {
            spacing = UiUtils.dpToPxWithApp(4.0F);
            maxVisible = this.users.size();
        } else {
            maxVisible = supportSize;
            // Spreads the leftover width over maxVisible - 1 gaps, halved because each gap gets a
            // margin from both sides. With the numbers above: (340 - 6 × 50) / 5 / 2 = 4 px.
            spacing = (parentWidth - UiUtils.dpToPxWithApp(50.0F) * maxVisible) / (maxVisible - 1) / 2;
        }
    }

    @Override
    public int getItemCount() {
        // Users past maxVisible are never bound, because the count is maxVisible and not
        // users.size().
        return users == null ? 0 : maxVisible;
    }

    /**
     * 定义监听器
     */
    public interface UserClickListener {
        void onUserClick(User user, boolean isMore);
    }


    class UserViewHolder extends FoldableViewHolder {
        private ImageView avatarView = (ImageView) findCachedView(R.id.imageview_topic_icon);
        private TextView nameView = (TextView) findCachedView(R.id.textview_remind_name);
        private LinearLayout container = (LinearLayout) findCachedView(R.id.linearlayout_search_topic_container);

        public UserViewHolder(View itemView) {
            super(itemView);
        }
    }
}
