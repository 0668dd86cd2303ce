/*
 * Feeds a RecyclerView with a mixed list of Link and Comment entities, using the activity, image
 * loader and fromPage held by LoadMoreAdapter. getItemType maps each entity to view type 0 for a
 * link or 1 for a comment. createDataViewHolder inflates the matching layout, and
 * bindDataViewHolder sends the row to bindLink or bindComment. Each bind installs one click
 * listener on all of the row's views and switches on the clicked view id, routing the action to
 * the FlowPresenter, the comment listener or a new activity. Every start of CommentActivity first
 * sets the static EvneNiaApp.currentLink, which is how the link reaches that page.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;

import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.SectionActivity;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.ParentComment;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.frament.DynamicFragment;
import com.belvinia.evnenia.mvp.presenter.FlowPresenter;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.ShareMenuDialog;
import com.belvinia.evnenia.view.customfont.CTTextView;

import app.analytics.EventLogger;

import callback.ItemActionListener;
import app.chat.db.UserSettings;
import listener.CommentActionListener;
import menu.CommentMenuCallback;
import app.popup.LinkPopup;
import app.tracker.PageTracker;

import java.io.Serializable;
import java.util.ArrayList;

public class DynamicAdapter extends LoadMoreAdapter {
    private LayoutInflater inflater;
    /**
     * Kept as the caller's list, not a copy. Entries are expected to be Link or Comment; any other
     * type gets its view type from the superclass.
     */
    private ArrayList items;
    /**
     * Left package-private because the menu and animation listener classes call it through the
     * adapter.
     */
    FlowPresenter presenter;
    /**
     * Must be set through setCommentListener before a reply tap reaches bindComment, which calls
     * it without checking for null.
     */
    private CommentActionListener commentListener;
    /**
     * Created on the first more-button tap and then reused for every comment; each tap rebinds its
     * content and listener.
     */
    private LinkPopup popupMenu;

    public DynamicAdapter(Activity activity, ArrayList items, RecyclerView recycleView, FlowPresenter flowPresenter) {
        super(activity, recycleView);
        this.items = items;
        this.presenter = flowPresenter;
        // Page name used as the source label in analytics events and intent extras.
        fromPage = flowPresenter.getPageName();
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCommentListener(CommentActionListener listener) {
        this.commentListener = listener;
    }

    @Override
    public int getDataCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemType(int position) {
        Object entity = getItem(position);
        // A null entity maps to the link type, so a LinkViewHolder is created; bindDataViewHolder
        // then returns without binding it.
        if (entity == null) {
            return 0;
        }
        if (entity instanceof Link) {
            return 0;
        } else if (entity instanceof Comment) {
            return 1;
        } else {
            // Entities that are neither links nor comments fall back to LoadMoreAdapter's type.
            return super.getItemType(position);
        }
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder,
                                      int position) {
        final Object entity = getItem(position);
        if (entity == null) {
            return;
        }

        // The type is worked out again from the entity, so the casts below match the holders that
        // createDataViewHolder made for types 0 and 1. Other types are not bound here.
        final int type = getItemType(position);
        switch (type) {
            case 0:
                bindLink(entity, (LinkViewHolder) holder);
                break;
            case 1:
                bindComment(entity, (CommentViewHolder) holder, position);
                break;
        }
    }

    private void bindLink(Object entity, final LinkViewHolder holder) {
        final Link item = (Link) entity;

        // linkListener is handed to the holder so that taps on related items open with source "13"
        // replaced by "18".
        holder.bind(activity, item, imageLoader, true, fromPage, linkListener);

        // One listener serves every clickable view in the row, and the switch picks the action by
        // view id.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_up: {// 点赞
                        // A true result from checkLogin stops the vote.
                        if (UserApi.checkLogin(activity)) {
                            return;
                        }

                        // A user cannot upvote their own link: the submitter's jid is compared
                        // with the current username.
                        if (item.getSubmitted_user().getJid()
                                .equals(UserSettings.Companion.getInstanceLazy().getUsername())) {
                            ToastUtils.showActivityToast(activity, R.string.cannot_up_own_link);
                            return;
                        }

                        // The label stays unclickable until the animation listener re-enables it
                        // at animation end, which keeps a second tap from starting another vote
                        // mid-animation.
                        holder.upsLabel.setClickable(false);

                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_animation);

                        // An already upvoted link plays the animation on the down icon and
                        // withdraws the vote; otherwise the up icon animates, the vote is logged,
                        // and the vote is cast at animation end.
                        if (item.isHas_uped()) {
                            animation.setAnimationListener(new DynamicAdapter$UnvoteAnimationListener(DynamicAdapter.this, holder, item));
                            holder.downIcon.setVisibility(View.VISIBLE);
                            holder.downIcon.startAnimation(animation);
                        } else {
                            animation.setAnimationListener(new DynamicAdapter$VoteAnimationListener(DynamicAdapter.this, holder, item));
                            holder.upIcon.setVisibility(View.VISIBLE);
                            holder.upIcon.startAnimation(animation);
                            EventLogger.logVote(fromPage, item, "13");
                        }
                        break;
                    }

                    // Both comment icons open the comment page with isComment true, after tagging
                    // the tracker source as "13".
                    case R.id.ivCommentNum:// 评论
                    case R.id.ivComment:// 评论
                        PageTracker.setSource("13");
                        item.updateCtTrackerInfo(0, "13", fromPage);
                        openCommentPage(item, true, fromPage);
                        break;
                    case R.id.ivShare:// 分享
                        EventLogger.logShare(fromPage, item, "13");
                        new ShareMenuDialog(activity, item).show();
                        break;
                    case R.id.checkbox: // 收藏
                        // When login blocks the save, the checkbox is set back to the saved flag
                        // to undo the toggle the tap already drew.
                        if (UserApi.checkLogin(activity)) {
                            holder.saveCheckBox.setChecked(item.isHas_saved());
                            return;
                        }

                        // Only saving is logged; unsaving goes straight to toggleSaveLink.
                        if (!item.isHas_saved()) {
                            EventLogger.logSave(fromPage, item, "13", null);
                        }

                        presenter.toggleSaveLink(item);
                        break;
                    case R.id.row:
                    case R.id.list_item:
                        openLink("13", item);
                        break;
                    case R.id.im_item_image:// 放大图片
                        item.updateCtTrackerInfo(0, "13", fromPage);
                        // Uses the video cover URL when the link has no image URL.
                        imageLoader.startImageDetail(holder.thumbnail, TextUtils.isEmpty(item.getImg_url()) ? item.getVideoImgUrl() : item.getImg_url(), fromPage, "13", null, item);
                        break;

                    case R.id.submitter_head_image:
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).openUserProfile(item.getSubmitted_user(), fromPage);
                        }

                        break;

                    case R.id.tvTopic:
                        SectionActivity.startWithTopicId(activity, item.getTopicId(), "feed流");
                        break;

                    case R.id.tvRelatedLabel: {// 展开或收起相关阅读
                        // If no related list has been loaded yet, the row shows its loading
                        // layout, marks related as shown and calls presenter.reportLink. Once a
                        // list exists, each tap just flips the shown state.
                        if (item.getRelatedList() == null || item.getRelatedList().size() == 0) {
                            holder.relatedLoadingLayout.setVisibility(View.VISIBLE);
                            item.setShowRelated(true);
                            presenter.reportLink(item);
                            holder.relatedPager.setChange(true);
                        } else {
                            item.setShowRelated(!item.isShowRelated());
                            holder.updateRelated(item.isShowRelated());
                            holder.relatedPager.setChange(false);
                        }

                        // The impression event fires only when the tap leaves the related section
                        // shown.
                        if (item.isShowRelated()) {
                            EventLogger.logEvent("relatedImpression", "手动展开");
                        }
                        break;
                    }
                }
            }
        };

        // Listeners are set on every bind, so a recycled holder drops the actions of its previous
        // item.
        holder.upsLabel.setOnClickListener(listener);
        holder.actionBar.setOnClickListener(listener);
        holder.commentCountLabel.setOnClickListener(listener);
        holder.rootLayout.setOnClickListener(listener);
        holder.submitterAvatar.setOnClickListener(listener);
        holder.thumbnail.setOnClickListener(listener);
        holder.saveCheckBox.setOnClickListener(listener);
        holder.footerLayout.setOnClickListener(listener);
        holder.topicLabel.setOnClickListener(listener);
        holder.relatedHeaderLabel.setOnClickListener(listener);

        // Stops any vote animation still running on a recycled holder.
        holder.upIcon.clearAnimation();
        holder.downIcon.clearAnimation();

        holder.updateDurationLabel();
        bindImage(item.getImg_url(), holder);
        holder.updateTags(null);
        holder.updateSubmitter();
        bindTitle(item, holder);
        bindTime(item, holder.timeLabel);
        final String domain = item.getDomain();

        // The domain is shown unless it is empty or ends with ".portal.example".
        if (!TextUtils.isEmpty(domain) && !domain.endsWith(".portal.example")) {
            holder.domainLabel.setVisibility(View.VISIBLE);
            holder.domainLabel.setText(domain);
        } else {
            holder.domainLabel.setVisibility(View.GONE);
        }

        bindVoters(item, holder);
    }

    private void bindComment(Object entity, final CommentViewHolder holder,
                             final int position) {
        final Comment item = (Comment) entity;
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.reply_view:
                        // A reply needs checkLogin to return false and canReply to return true.
                        if (UserApi.checkLogin(activity) || !UserApi.canReply(activity)) {
                            break;
                        }

                        commentListener.onReply(item);
                        break;
                    case R.id.parent_comment_view: {
                        final Link link = item.getLink();
                        // With a parent, CommentActivity opens positioned at the parent's id,
                        // which Integer.parseInt requires to be numeric. Without one, id 0 opens
                        // it with no fixed position.
                        ParentComment parent = item.getPersonComment();
                        link.updateCtTrackerInfo(0, "13", fromPage);

                        if (parent != null) {
                            holder.parentCommentView.setVisibility(View.VISIBLE);
                            openComment(item, Integer.parseInt(parent.getId()));
                        } else {
                            openComment(item, 0);
                        }
                        break;
                    }
                    case R.id.iv_up:
                        // The up view votes +1 and the down view votes -1; the presenter gets the
                        // direction as given.
                        presenter.voteComment(item, 1);
                        break;
                    case R.id.down_view:
                        presenter.voteComment(item, -1);
                        break;
                    case R.id.user_view:
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).loadUserProfile(item.getUser(), true, "feed流");
                        }
                        break;
                    case R.id.first_text:
                    // The link reaches CommentActivity through EvneNiaApp.currentLink. Its comments
                    // and tree are cleared first so the page does not start with previously
                    // attached ones. The result comes back to the activity with request code 2.
                    case R.id.list_item: {
                        final Link link = item.getLink();
                        link.setComments(null);
                        link.setCommentsTree(null);
                        link.updateCtTrackerInfo(0, "13", fromPage);
                        EvneNiaApp.currentLink = link;
                        Intent intent = new Intent(activity, CommentActivity.class);
                        intent.putExtra("fixedPositionCommentId", item.getId());
                        intent.putExtra("comment", item);
                        intent.putExtra("fromPage", fromPage);
                        intent.putExtra("isComment", true);
                        activity.startActivityForResult(intent,
                                2);
                        break;
                    }

                    case R.id.more_button:
                        // A fresh callback per tap ties the shared popup to this comment.
                        final CommentMenuCallback callback = new DynamicAdapter$CommentMenuListener(DynamicAdapter.this, item);
                        if (popupMenu == null) {
                            popupMenu = new LinkPopup(activity);
                        }
                        popupMenu.bindLinks(item.getContent(), item.getSelfStatus(), false);
                        popupMenu.setListener(callback);
                        popupMenu.showAtLocation(holder.container.getRootView(), Gravity.CENTER_HORIZONTAL, 0, 0);
                        // The copy entry is hidden after the popup is shown.
                        popupMenu.setCopyVisible(false);
                        break;
                }
            }
        };

        holder.upView.setOnClickListener(listener);
        holder.downView.setOnClickListener(listener);
        holder.replyView.setOnClickListener(listener);
        holder.moreView.setOnClickListener(listener);
        holder.container.setOnClickListener(listener);
        holder.userView.setOnClickListener(listener);
        holder.parentCommentView.setOnClickListener(listener);
        holder.actionBar.setOnClickListener(listener);
        // Counts are formatted for display and set on every bind, as are the vote drawables below.
        holder.upView.setText(StringUtils.formatCount(item.getUps()));
        holder.downView.setText(StringUtils.formatCount(item.getDowns()));
        holder.contentView.setOnClickListener(listener);

        // is_vote is 1 for an upvote and -1 for a downvote; any other value highlights neither
        // icon. Both branches set a drawable so that a recycled holder keeps no stale highlight.
        if (item.is_vote() == 1) {
            holder.upView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_up_voted, 0, 0, 0);
        } else {
            holder.upView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_up_normal, 0, 0, 0);
        }

        if (item.is_vote() == -1) {
            holder.downView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_down_voted, 0, 0, 0);
        } else {
            holder.downView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_down_normal, 0, 0, 0);
        }

        final User user = item.getUser();

        // With no user, the avatar and nick are not updated on this bind.
        if (user != null) {
            imageLoader.loadSmallImage(user.getImg_url(),
                    holder.avatarView);
            holder.nickView.setText(user.getNick());
        }

        bindTime(item, holder.timeView);
        StringUtils.bindCommentText(activity, item, holder.contentView, false);
        final Link link = item.getLink();
        ParentComment parent = item.getPersonComment();
        StringBuffer buf = new StringBuffer();
        // Hidden first because a recycled holder may still show the previous comment's parent
        // line.
        holder.parentCommentView.setVisibility(View.GONE);

        // A parent comment takes precedence over the link. For example, a parent with nick "n1"
        // and content "hi" gives "<n1>的评论:hi"; a parent without a nick shows only its content.
        // With no parent, a link gives "原文：" plus its title, and with neither the view stays
        // hidden with empty text.
        if (parent != null) {
            holder.parentCommentView.setVisibility(View.VISIBLE);
            if (parent.getNick() != null) {
                buf.append("<").append(parent.getNick()).append(">").append("的评论:").append(parent.getContent());
            } else {
                buf.append(parent.getContent());
            }
        } else if (link != null) {
            holder.parentCommentView.setVisibility(View.VISIBLE);
            buf.append("原文：").append(link.getTitle());
        }

        holder.parentCommentView.setText(buf);
        // Content uses the normal size setting and the parent line the flag-true variant.
        StringUtils.applyTextSizeSetting(activity, holder.contentView, false);
        StringUtils.applyTextSizeSetting(activity, holder.parentCommentView, true);
        // The divider height is reset from the dimension resource on each bind.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.dividerView.getLayoutParams();
        int size = activity.getResources().getDimensionPixelSize(R.dimen.dynamic_divider_height);
        param.height = size;
        holder.dividerView.setLayoutParams(param);
    }

    /**
     * Unlike the list_item path, this keeps the link's loaded comments and starts the page without
     * expecting a result.
     */
    private void openComment(Comment comment, int id) {
        final Link link = comment.getLink();
        EvneNiaApp.currentLink = link;
        Intent intent = new Intent(activity, CommentActivity.class);

        // Id 0 means no fixed position, so the extra is left out.
        if (id != 0) {
            intent.putExtra("fixedPositionCommentId", id);
        }

        intent.putExtra("fromPage", fromPage);
        intent.putExtra("isComment", true);
        activity.startActivity(intent);
    }

    /**
     * Hands the link over through EvneNiaApp.currentLink; only the page name and isComment travel
     * in the intent.
     */
    private void openCommentPage(Link link, boolean isComment, String from) {
        EvneNiaApp.currentLink = link;
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("fromPage", from);
        intent.putExtra("isComment", isComment);
        activity.startActivity(intent);
    }

    /**
     * Source "18" (related reading) replaces the page label with "相关阅读"; any other source keeps
     * fromPage.
     */
    private void openLink(String from, Link link) {
        PageTracker.setSource(from);
        String page = fromPage;
        if (from.equals("18")) {
            page = "相关阅读";
        }
        link.updateCtTrackerInfo(0, from, page);

        // A non-blank URL opens through the intent from UserApi.linkIntent, and a null intent
        // opens nothing. A blank URL opens the comment page with isComment false.
        if (StringUtils.isNotBlank(link.getUrl())) {
            EvneNiaApp.currentLink = link;
            Intent intent = UserApi.linkIntent(activity, link, page);
            if (intent == null) return;
            activity.startActivity(intent);
        } else {
            openCommentPage(link, false, page);
        }
    }

    /**
     * Handles taps inside a link's related items by opening the tapped link with source "18".
     */
    ItemActionListener linkListener = new ItemActionListener() {
        @Override
        public void onTopicClick(Topic topic) {

        }

        @Override
        public void onItemClick(View v, Object item) {
            final Link link = (Link) item;
            openLink("18", link);
        }

        @Override
        public void onFollowClick(Topic topic, boolean isDefined) {
        }
    };

    private void bindTitle(Link item, LinkViewHolder holder) {
        holder.titleLabel.setText(item.getTitle());
        StringUtils.applyTextSizeSetting(activity, holder.titleLabel, false);
    }

    private void bindImage(String url, LinkViewHolder holder) {
        if (StringUtils.isNotBlank(url)) {
            holder.imageArea.setVisibility(View.VISIBLE);
            imageLoader
                    .loadImage(url, holder.thumbnail);
        } else {
            holder.imageArea.setVisibility(View.GONE);
        }
    }

    /**
     * Subject 3 and 5 get fixed suffixes. Other subjects look up EvneNiaApp.sparseCache and fall
     * back to the name "42区" when missing; an empty cached name leaves just "发布到".
     */
    private void bindTime(final Serializable item, CTTextView label) {
        // A Link takes its time and subject suffix, a Comment only its time; for example, a link
        // in subject 7 with no cache entry gets the suffix "发布到42区".
        long time = 0;
        String suffix = "";

        if (item instanceof Link) {
            final Link link = (Link) item;

            if (link.getSubject_id() == 3) {// 谣言
                suffix = "谣言";
            } else if (link.getSubject_id() == 5) {
                suffix = "公众场合不宜";
            } else {

                Subject data = (Subject) EvneNiaApp.sparseCache
                        .get(link.getSubject_id());

                if (data == null) {
                    data = new Subject();
                    data.setName_cn("42区");
                }
                suffix = "发布到"
                        + (TextUtils.isEmpty(data.getName_cn()) ? "" : data
                        .getName_cn());
            }

            time = link.getCreated_time();
        } else if (item instanceof Comment) {
            time = ((Comment) item).getCreated_time();
        }

        // Created time is in milliseconds and is divided by 1000 for formatRelativeTime. A zero or
        // missing time leaves the label's existing text unchanged.
        if (time > 0) {
            label.setText(StringUtils.formatRelativeTime(
                    time / 1000, activity) + suffix);
        }
    }

    /**
     * Builds the recommender line from at most two nicks. With voters A and B it shows "A、B"
     * followed by dynamic_recommended. With three or more, for example A, B and C, it shows "A、B"
     * followed by dynamic_recommended_many formatted with the count 3.
     */
    private void bindVoters(final Link link, final LinkViewHolder holder) {
        final ArrayList<User> voters = link.getVoteUserList();

        // A null or empty voter list hides the whole recommender layout.
        if (voters == null || voters.size() == 0) {
            holder.recommenderLayout.setVisibility(View.GONE);
            return;
        }

        // 取点赞人简称
        StringBuffer buf;
        buf = new StringBuffer();

        String nick = voters.get(0).getNick();
        buf.append(nick);

        if (voters.size() >= 2) {
            nick = voters.get(1).getNick();
            buf.append("、").append(nick);
        }

        buf.append(voters.size() > 2 ? activity.getString(

                R.string.dynamic_recommended_many, voters.size()) : activity

                .getString(R.string.dynamic_recommended));
        holder.recommenderLayout.setVisibility(View.VISIBLE);
        holder.recommenderLabel.setText(buf.toString());

    }

    /**
     * Only types 0 and 1 get a holder here; any other viewType yields null from this method.
     */
    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent,
                                                           int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0: {
                final View view = inflater.inflate(R.layout.item_link_layout,
                        parent, false);
                viewHolder = new LinkViewHolder(view);
                break;
            }
            case 1: {
                final View view = inflater.inflate(R.layout.dynamic_comment_item,
                        parent, false);
                viewHolder = new CommentViewHolder(view);
                break;
            }
        }

        return viewHolder;
    }

    /**
     * Position must be below getDataCount(); only the empty case is caught, and it returns null.
     */
    public Object getItem(int position) {
        if (getDataCount() == 0) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Its fields use the same view ids as the switch in bindComment, so a tap on a view maps to
     * its case. The container field is the list_item child, not the inflated root passed in.
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {
        CTTextView contentView, parentCommentView, nickView, timeView, upView,
                downView, replyView, moreView;
        ImageView avatarView;
        View dividerView;
        LinearLayout actionBar;
        ViewGroup container, userView;

        public CommentViewHolder(View container) {
            super(container);
            this.container = (ViewGroup) container.findViewById(R.id.list_item);
            this.contentView = (CTTextView) container
                    .findViewById(R.id.first_text);
            this.parentCommentView = (CTTextView) container
                    .findViewById(R.id.parent_comment_view);
            this.nickView = (CTTextView) container.findViewById(R.id.tvSubmitterNick);
            this.timeView = (CTTextView) container.findViewById(R.id.tvLinkCreatedTime);
            this.upView = (CTTextView) container.findViewById(R.id.iv_up);
            this.downView = (CTTextView) container.findViewById(R.id.down_view);
            this.replyView = (CTTextView) container.findViewById(R.id.reply_view);
            this.moreView = (CTTextView) container
                    .findViewById(R.id.more_button);
            this.userView = (ViewGroup) container.findViewById(R.id.user_view);
            this.avatarView = (ImageView) container.findViewById(R.id.submitter_head_image);
            this.dividerView = container.findViewById(R.id.divider_view);
            this.actionBar = (LinearLayout) container
                    .findViewById(R.id.bottom_option);
        }
    }
}
