/*
 * Shows a list of the user's own comments (PersonComment), paged through GetMoreAdapter. Each row
 * shows either full vote controls or, for comments whose action is 2, a reduced layout with a
 * status text in their place. One click listener per row dispatches on the view id to presenter
 * votes, replies and favourite toggles, to the profile screen, or to a shared LinkPopup whose
 * actions run through CommentActionListener. Taps on the row, the text or the source line open
 * CommentActivity focused on this comment or its parent. setComments replaces the list, and
 * getItemId uses the comment id.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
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
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.mvp.presenter.MyActionPresenter;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.util.ArrayList;

import app.popup.LinkPopup;
import app.tracker.PageTracker;

public class FavouriteComAdapter extends GetMoreAdapter {
    private LayoutInflater inflater;
    /**
     * Created on the first share tap and reused afterwards, so each tap rebinds its content and
     * listener.
     */
    private LinkPopup popup;
    /**
     * Starts empty but can be set to null through setComments; getDataCount treats null as 0.
     */
    private ArrayList<PersonComment> comments = new ArrayList<PersonComment>();
    /**
     * Package-private so CommentActionListener can reach it. It hides the base class field of the
     * same name, and both refer to the same context.
     */
    Activity activity;
    MyActionPresenter presenter;
    /**
     * The current page id taken at construction; it is attached to a link's tracker info before
     * CommentActivity opens.
     */
    private String trackingId;

    public FavouriteComAdapter(Activity context, RecyclerView recyclerView, MyActionPresenter presenter) {
        super(context, recyclerView);
        this.activity = context;
        this.presenter = presenter;
        // The presenter's search keyword serves as the page label passed to tracking and to
        // CommentActivity.
        this.fromPage = presenter.getSearchKeyword();
        trackingId = PageTracker.currentPage();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PersonComment comment = getComment(position);
        if (comment == null) {
            return;
        }
        bindComment(comment, (CommentViewHolder) holder);
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(inflater.inflate(R.layout.dynamic_comment_item, parent, false));
    }

    private void bindComment(final PersonComment comment, CommentViewHolder holder) {
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.comment_turn_support_btn:
                    // Up taps vote +1 and down taps vote -1 through the presenter.
                    presenter.votePersonComment(comment, 1);
                    break;
                case R.id.comment_turn_trample_btn:
                    presenter.votePersonComment(comment, -1);
                    break;
                case R.id.comment_reply_btn:
                    // The empty branches only keep the order of the checks: a true checkLogin, a
                    // true checkBanned or a false checkLoggedIn stops the reply, and only when all
                    // three pass does the presenter open the comment.
                    if (UserApi.checkLogin(activity)) {
                    } else if (UserApi.checkBanned(activity)) {
                    } else if (!UserApi.checkLoggedIn(activity)) {
                    } else {
                        presenter.openComment(comment);
                    }
                    break;
                case R.id.profile_image:
                    if (activity instanceof BaseActivity) {
                        // A fresh User carries only the author's nick, avatar and jid, and the
                        // profile opens with a fixed page label instead of the adapter's fromPage.
                        User user = new User();
                        user.setNick(comment.getUser().getNick());
                        user.setImg_url(comment.getUser().getImg_url());
                        user.setJid(comment.getUser().getJid());
                        String fromPage = "feed流";
                        ((BaseActivity) activity).loadUserProfile(user, true, fromPage);
                    }
                    break;
                case R.id.comment_share_btn:
                    // A new listener bound to this row's comment replaces the one the reused popup
                    // held.
                    CommentActionListener menuCallback = new CommentActionListener(FavouriteComAdapter.this, comment);
                    if(popup == null) {
                        popup = new LinkPopup(activity);
                    }
                    popup.bindLinks(comment.getContent(),comment.getSelfStatus(), false);
                    popup.setListener(menuCallback);
                    popup.showAtLocation(holder.itemContainer.getRootView(), Gravity.CENTER_HORIZONTAL, 0, 0);
                    // The copy entry is hidden after the popup is already showing.
                    popup.setCopyVisible(false);
                    break;
                case R.id.status_text_view:
                    // The status text toggles the comment only when checkLogin is false and the
                    // comment's self status is true.
                    if (UserApi.checkLogin(activity)) {
                        return;
                    }
                    if (!comment.getSelfStatus()) {
                        return;
                    }
                    presenter.toggleSelfComment(comment);
                    break;
                case R.id.list_item:
                case R.id.person_content:
                case R.id.originView:
                    // A missing link, or one whose action is 2, shows the removed-link toast and
                    // opens nothing.
                    if (comment.getLink() == null || comment.getLink().getAction() == 2) {
                        ToastUtils.showToastText(activity, activity.getResources().getString(R.string.link_removed));
                        return;
                    }
                    Link link;
                    if (comment.getLink() != null) {
                        link = comment.getLink();
                    } else {
                        link = new Link();
                        link.setId(comment.getLink_id());
                        link.setComments(null);
                        link.setCommentsTree(null);
                    }

                    // Tracker info is set on the link, and the link is stored in the app-wide
                    // static field before CommentActivity starts.
                    link.updateCtTrackerInfo(0, trackingId, fromPage);
                    EvneNiaApp.currentLink = link;
                    Comment targetComment = new Comment();
                    // Row and text taps target this comment by id. Source-line taps target the
                    // parent comment with its id and content, and with no parent CommentActivity
                    // gets only fromPage.
                    if (v.getId() != R.id.originView) {
                        targetComment.setId(comment.getId());
                        Intent intent = new Intent(activity, CommentActivity.class);
                        intent.putExtra("fixedPositionCommentId", targetComment.getId());
                        intent.putExtra("comment", targetComment);
                        intent.putExtra("fromPage", fromPage);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, CommentActivity.class);
                        intent.putExtra("fromPage", fromPage);
                        if (comment.getParentComments() != null) {
                            targetComment.setId(comment.getParentComments().getId());
                            targetComment.setContent(comment.getParentComments().getContent());
                            intent.putExtra("fixedPositionCommentId", targetComment.getId());
                            intent.putExtra("comment", targetComment);
                        }
                        activity.startActivity(intent);
                    }
                    break;

                default:
                    break;
            }
        };
        holder.upView.setOnClickListener(listener);
        holder.downView.setOnClickListener(listener);
        holder.replyButton.setOnClickListener(listener);
        holder.shareView.setOnClickListener(listener);
        holder.itemContainer.setOnClickListener(listener);
        holder.sourceView.setOnClickListener(listener);
        holder.avatarView.setOnClickListener(listener);
        holder.moreLayout.setOnClickListener(listener);
        holder.contentView.setOnClickListener(listener);
        holder.voteLayoutView.setOnClickListener(listener);

        // An action of 2 shows the reduced layout: the vote bar and more menu are hidden and the
        // status text is shown.
        if (comment.getAction() == 2) {
            holder.voteLayout.setVisibility(View.GONE);
            holder.voteLayoutView.setVisibility(View.VISIBLE);
            holder.moreLayout.setVisibility(View.GONE);

            // 评论文字
            holder.contentView.setText(comment.getContent());
            StringUtils.applyTextSizeSetting(activity, holder.sourceView, true);
            StringUtils.applyTextSizeSetting(activity, holder.contentView, false);

            String title;
            // When the link's action is also 2, the source line is the bare link title. Otherwise
            // it is the parent comment's content or, with no parent, the link title placed in the
            // comment_from_link string.
            if (comment.getLink() != null && comment.getLink().getAction() == 2) {
                title = comment.getLink_title();
            } else {
                title = comment.getParentComments() != null ? comment
                        .getParentComments().getContent()
                        : activity.getString(R.string.comment_from_link,
                        comment.getLink_title());
            }
            holder.sourceView.setText(title);

            // 评论已删除
            if (!comment.getSelfStatus()) {
                holder.voteLayoutView.setText(activity.getResources().getString(R.string.comment_vote));
            } else {
                holder.voteLayoutView.setText(activity.getResources().getString(R.string.comment_voted));
            }
        } else {
            // The full layout turns back the views the reduced branch hid, because rows are
            // recycled.
            holder.voteLayout.setVisibility(View.VISIBLE);
            holder.voteLayoutView.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.VISIBLE);

            // 评论赞数、踩数
            holder.upView.setText(StringUtils.formatCount(comment.getUps()));
            holder.downView.setText(StringUtils.formatCount(comment.getDowns()));

            // A vote value of 1 highlights the up icon and -1 the down icon; any other value
            // leaves both plain.
            if (comment.is_vote() == 1) {
                holder.upView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_up_voted, 0, 0, 0);
            } else {
                holder.upView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_up_normal, 0, 0, 0);
            }
            if (comment.is_vote() == -1) {
                holder.downView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_down_checked, 0, 0, 0);
            } else {
                holder.downView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_down_normal, 0, 0, 0);
            }
            // The full layout reads getUser() for avatar and name, so the comment's user must be
            // present.
            imageLoader.loadSmallImage(comment.getUser().getImg_url(), holder.avatarView);
            holder.nameView.setText(comment.getUser().getNick());
            showCreatedTime(comment, holder.timeView);
            StringUtils.bindPersonCommentText(activity, comment, holder.contentView);
            // 来源
            String title = comment.getParentComments() != null ? comment
                    .getParentComments().getContent()
                    : activity.getString(R.string.comment_from_link,
                    comment.getLink_title());
            holder.sourceView.setText(title);
            StringUtils.applyTextSizeSetting(activity, holder.sourceView, true);
            StringUtils.applyTextSizeSetting(activity, holder.contentView, false);
        }

    }

    /**
     * Divides the creation time by 1000 before formatting, e.g. 5000 becomes 5. A zero or negative
     * time leaves the view unchanged.
     */
    private void showCreatedTime(PersonComment comment, CTTextView timeView) {
        // 时间戳
        long createdTime = comment.getCreated_time();
        if (createdTime > 0) {
            timeView.setText(StringUtils.formatRelativeTime(createdTime / 1000, activity));
        }
    }

    /**
     * Looks up every row view once through findCachedView; the same ids are used in bindComment's
     * switch.
     */
    static class CommentViewHolder extends FoldableViewHolder {
        LinearLayout moreLayout;
        CTTextView contentView;
        CTTextView sourceView;
        ViewGroup itemContainer;
        RelativeLayout voteLayout;
        ImageView avatarView;
        CTTextView nameView;
        CTTextView timeView;
        CTTextView upView;
        CTTextView downView;

        CTTextView replyButton;
        CTTextView shareView;
        CTTextView voteLayoutView;

        public CommentViewHolder(View root) {
            super(root);
            itemContainer = (ViewGroup) findCachedView(R.id.list_item);
            voteLayout = (RelativeLayout) findCachedView(R.id.comment_support_layout);
            avatarView = (ImageView) findCachedView(R.id.profile_image);
            nameView = (CTTextView) findCachedView(R.id.author_name);
            timeView = (CTTextView) findCachedView(R.id.upTime);
            contentView = (CTTextView) findCachedView(R.id.person_content);
            sourceView = (CTTextView) findCachedView(R.id.originView);
            upView = (CTTextView) findCachedView(R.id.comment_turn_support_btn);
            downView = (CTTextView) findCachedView(R.id.comment_turn_trample_btn);
            replyButton = (CTTextView) findCachedView(R.id.comment_reply_btn);
            shareView = (CTTextView) findCachedView(R.id.comment_share_btn);
            voteLayoutView = (CTTextView) findCachedView(R.id.status_text_view);
            moreLayout = (LinearLayout) findCachedView(R.id.comment_more_layout);
        }

    }

    /**
     * Returns null at or past the end, e.g. with 3 comments position 3 fails 3 >= 4.
     */
    public PersonComment getComment(int position) {
        if (getDataCount() >= position + 1) {
            return comments.get(position);
        }
        return null;

    }

    public void setComments(ArrayList<PersonComment> comments) {
        this.comments = comments;
    }

    @Override
    public int getDataCount() {
        return comments == null ? 0 : comments.size();
    }

    /**
     * Gives the comment's id as the stable row id, or 0 for a position without a comment.
     */
    @Override
    public long getItemId(int position) {
        PersonComment comment = getComment(position);
        if(comment != null) {
            return comment.getId();
        }
        return 0;
    }
}
