/*
 * Binds a User to a search row, showing a nickname and a small avatar. Tapping the container opens
 * the user's profile when the hosting activity is a BaseActivity. The page source comes from
 * PageTracker.sourceOf applied to the fromPage passed at bind time.
 */
package com.belvinia.evnenia.activity.search.view;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.view.customfont.CTTextView;

import app.tracker.PageTracker;

public class UserView extends FoldableViewHolder {
    public ViewGroup container;
    public ImageView avatar;
    public CTTextView nickName;
    public UserView(View root) {
        super(root);
        container = (ViewGroup) findCachedView(R.id.container);
        avatar = (ImageView) findCachedView(R.id.image);
        nickName = (CTTextView) findCachedView(R.id.name);
    }

    /**
     * The nickname prefers getSnick when it is not blank and falls back to getNick, parsed as HTML
     * either way. The click lambda captures activity, user and fromPage from this call, so each
     * bind replaces the previous target. Returns this holder for chaining.
     */
    public UserView bindUser(Activity activity, ActivityImageLoader imageLoader,  User user, String fromPage){
        nickName.setText(Html.fromHtml(StringUtils.isNotBlank(user.getSnick()) ? user.getSnick() : user.getNick()));
        imageLoader.loadSmallImage(user.getImg_url(), avatar);
        container.setOnClickListener(v -> {
            if(activity instanceof BaseActivity){
                ((BaseActivity) activity).openUserProfile(user, PageTracker.sourceOf(fromPage));
            }
        });
        return this;
    }

}
