/*
 * Specializes the user search adapter for picking a user: a row tap reports the user to an
 * OnUserSelectListener and an avatar tap opens the profile. A count line appears for users whose
 * ct is positive. Binding replaces the parent's entirely while reusing its holder, inflation and
 * getUser lookup.
 */
package com.belvinia.evnenia.activity.search;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.TalkerListActivity;
import com.belvinia.evnenia.entity.User;

/**
 * 搜索用户列表适配器
 */
public class UserBaseAdapter extends UserAdapter {
    /**
     * May stay null; it is read at tap time, so setting it later still affects rows already bound.
     */
    public TalkerListActivity.OnUserSelectListener userSelectListener;

    public UserBaseAdapter(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    public void setUserSelectListener(TalkerListActivity.OnUserSelectListener onUserSelectListener) {
        this.userSelectListener = onUserSelectListener;
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final User user = getUser(i);
        final UserViewHolder userViewHolder = (UserViewHolder) viewHolder;
        if (user != null) {
            this.imageLoader.loadSmallImage(user.getImg_url(), userViewHolder.avatarView);
        } else {
            // default avatar
            userViewHolder.avatarView.setImageResource(R.drawable.default_user_avatar);
            // Also hides and clears the count line, which the parent's reset does not touch.
            userViewHolder.countText.setVisibility(View.GONE);
            userViewHolder.countText.setText("");
            userViewHolder.nameText.setText("");
            userViewHolder.avatarView.setOnClickListener(null);
            userViewHolder.itemLayout.setOnClickListener(null);
            return;
        }
        String snick = user.getSnick();
        // Unlike the parent, only an empty or null snick falls back to nick, so a snick made of
        // spaces is shown as it is.
        if (TextUtils.isEmpty(snick)) {
            snick = user.getNick();
        }
        // Shows the count only when ct is above zero, formatting it into the user_ct_count string;
        // zero or negative hides the line and clears its text so a recycled row shows none.
        if (user.getCt() > 0) {
            userViewHolder.countText.setVisibility(View.VISIBLE);
            userViewHolder.countText.setText(String.format(activity.getString(R.string.user_ct_count), Integer.valueOf(user.getCt())));
        } else {
            userViewHolder.countText.setVisibility(View.GONE);
            userViewHolder.countText.setText("");
        }
        userViewHolder.nameText.setText(Html.fromHtml(snick));
        // Here the avatar, not the row, opens the profile, and only when the host is a
        // BaseActivity.
        userViewHolder.avatarView.setOnClickListener(view -> {
            if (activity instanceof BaseActivity) {
                ((BaseActivity)activity).openUserProfile(user, "");
            }
        });

        userViewHolder.itemLayout.setOnClickListener(view -> {
            // Without a listener a row tap does nothing.
            if (userSelectListener != null) {
                userSelectListener.onUserSelected(user);
            }
        });
    }
}
