/*
 * Shows a list of users with avatar, nickname and a follow button, paged through GetMoreAdapter's
 * footer. A follow tap stores that user in clickedUser, shows a loading dialog and sends a request
 * with task id 9. The single ResultCallback set in the constructor dismisses the dialog for every
 * reply. On a task 9 success it adjusts clickedUser's fan count and redraws all rows, and on
 * failure it shows the server message. A row tap opens the user's profile, and setUsers replaces
 * the backing list.
 */
package com.belvinia.evnenia.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;

import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.util.ArrayList;
import java.util.Objects;

import app.chat.db.UserSettings;

public class FansAdapter extends GetMoreAdapter {

    /**
     * Stays null until setUsers is called; getDataCount reports 0 in that case.
     */
    private ArrayList<User> users;
    private BaseActivity activity;
    private UserApi requester;
    private LayoutInflater inflater;
    /**
     * The last user whose follow button was tapped. The success callback reads it, so a second tap
     * before the reply arrives replaces the user that gets updated.
     */
    private User clickedUser;
    /**
     * The user read once at construction; a row equal to this user has its follow button hidden.
     */
    private User currentUser;

    public FansAdapter(BaseActivity activity, RecyclerView listView, String fromPage) {
        super(activity, listView);
        this.activity = activity;
        this.fromPage = fromPage;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        requester = new UserApi(activity);
        currentUser = UserSettings.Companion.getInstanceLazy().getUserOrDefault();

        requester.setListener(new ResultCallback() {
            @Override
            public void onReturnFailResult(int taskId, ApiResponse response) {
                activity.dismissLoadingDialog();
                // Only task 9, this adapter's follow request, is handled. handleSpecialCode gets
                // the response's total, and the message toast shows only when that call returns
                // false.
                if (taskId == 9) {
                    if (!activity.handleSpecialCode(activity, response.getTotal())) {
                        ToastUtils.showActivityMessage(activity, response.getMessage());
                    }
                }
            }

            @Override
            public void onReturnSucceedResult(int taskId, ApiResponse response) {
                activity.dismissLoadingDialog();
                if (taskId == 9) {
                    ToastUtils.showActivityMessage(activity, response.getString("info"));
                    // The count moves by one in the direction isFollowed() reports now, e.g.
                    // followed with 10 fans becomes 11, otherwise 10 becomes 9.
                    if (clickedUser.isFollowed()) {
                        clickedUser.setFansCount(clickedUser.getFansCount() + 1);
                    } else {
                        clickedUser.setFansCount(clickedUser.getFansCount() - 1);
                    }
                    // The clicked row's position is not kept, so every row is rebound.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final User user = getUser(position);
        if (user == null) {
            return;
        }
        final FansViewHolder fansHolder = (FansViewHolder) holder;
        // One listener serves both the row and the follow button and dispatches on the view id.
        View.OnClickListener clickListener = view -> {
            switch (view.getId()) {
                case R.id.attention_view:
                    activity.showLoadingDialog();
                    clickedUser = user;
                    // The request asks for the opposite of the user's current follow flag.
                    requester.setAttention(9, user, !user.isFollowed());
                    break;
                case R.id.list_item:
                    if (Objects.nonNull(activity)) {
                        activity.openUserProfile(user, fromPage);
                    }
                    break;
            }
        };
        fansHolder.itemContainer.setOnClickListener(clickListener);
        fansHolder.attentionView.setOnClickListener(clickListener);

        //如果是当前用户，则隐藏关注按钮
        if (user.equals(currentUser)) {
            fansHolder.attentionView.setVisibility(View.GONE);
        } else {
            fansHolder.attentionView.setVisibility(View.VISIBLE);
        }

        // An attention state of 1 shows the followed icon and 3 the mutual icon; any other value
        // shows the follow icon.
        if (user.getAttentState() == 1) {
            fansHolder.attentionView.setImageResource(R.drawable.fans_state_followed);
        } else if (user.getAttentState() == 3) {
            fansHolder.attentionView.setImageResource(R.drawable.fans_state_mutual);
        } else {
            fansHolder.attentionView.setImageResource(R.drawable.fans_state_follow);
        }

        fansHolder.nameView.setText(user.getNick());
        bindAvatar(user, fansHolder, position);
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new FansViewHolder(inflater.inflate(R.layout.fans_list_item, parent, false));
    }

    public void setUsers(ArrayList<User> users) {
        this.users = users;
    }

    private void bindAvatar(User user, FansViewHolder holder, int position) {
        if (user != null && !TextUtils.isEmpty(user.getImg_url())) {
            // The avatar is requested at 35dp converted to pixels; without a URL the default
            // avatar is set so a recycled row drops its old image.
            imageLoader.loadImageResized(user.getImg_url(), holder.avatarView, UiUtils.dpToPxWithApp(35.0F));
        } else {
            holder.avatarView.setImageResource(R.drawable.default_user_avatar);
        }
    }

    /**
     * Returns null when position is at or past the end, e.g. with 5 users position 5 fails 5 >= 6;
     * bindDataViewHolder then skips the row.
     */
    public User getUser(int position) {
        if (getDataCount() >= position + 1) {
            return users.get(position);
        }
        return null;
    }

    @Override
    public int getDataCount() {
        return users == null ? 0 : users.size();
    }

    /**
     * Looks up its views once through findCachedView when the row is created.
     */
    static class FansViewHolder extends FoldableViewHolder {
        ViewGroup itemContainer;
        CTTextView nameView;
        ImageView avatarView;
        ImageView attentionView;

        public FansViewHolder(View root) {
            super(root);
            itemContainer = (ViewGroup) findCachedView(R.id.list_item);
            nameView = (CTTextView) findCachedView(R.id.author_name);
            avatarView = (ImageView) findCachedView(R.id.profile_image);
            attentionView = (ImageView) findCachedView(R.id.attention_view);
        }
    }

}
