/*
 * Renders one comment from a user's comment list as a foldable row and routes taps on it. bind
 * stores the activity and puts one click listener on nine views that switches on the tapped view's
 * id. It then fills vote counts and icons, avatar, nick, time, source line and content. Votes and
 * favorites go to the LinkActionListener set through setActionListener, and the more button opens
 * a LinkPopup driven by a CommentMenuHandler. Taps on the row, source or content open
 * CommentActivity after storing a stub Link in EvneNiaApp.currentLink. The popup and trackerId
 * last as long as the holder, across rebinds.
 */
package com.belvinia.evnenia.activity.search.view;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.view.customfont.CTTextView;

import listener.LinkActionListener;

import app.popup.LinkPopup;

import app.tracker.PageTracker;

public class CommentView extends FoldableViewHolder {
    /**
     * Set on each bind before showCreatedTime reads it.
     */
    Activity activity;
    ImageView avatar;
    LinearLayout footer;
    ViewGroup itemLayout;
    CTTextView nickText;
    CTTextView timeText;

    /**
     * Read when a vote or favorite tap happens and also by CommentMenuHandler.onFavorite, so it
     * has to be set through setActionListener before those taps.
     */
    LinkActionListener actionListener;

    CTTextView sourceText;
    CTTextView contentText;
    CTTextView upsText;
    CTTextView downsText;
    CTTextView moreButton;
    CTTextView favoriteButton;
    /**
     * Created on the first more-button tap and reused for later taps, with its content bound again
     * each time.
     */
    private LinkPopup popup;


    /**
     * Made once per holder, so every stub link this holder opens carries the same tracker source,
     * even after it is rebound to another comment.
     */
    private String trackerId = PageTracker.newSource();
    public CommentView(View view) {
        super(view);
        this.itemLayout = (ViewGroup) findCachedView(R.id.list_item);
        this.avatar = (ImageView) findCachedView(R.id.comment_avatar);
        this.nickText = (CTTextView) findCachedView(R.id.comment_nick);
        this.timeText = (CTTextView) findCachedView(R.id.comment_time);
        this.sourceText = (CTTextView) findCachedView(R.id.comment_link);
        this.contentText = (CTTextView) findCachedView(R.id.comment_content);
        this.upsText = (CTTextView) findCachedView(R.id.comment_ups);
        this.downsText = (CTTextView) findCachedView(R.id.comment_downs);
        this.favoriteButton = (CTTextView) findCachedView(R.id.comment_fav);
        this.moreButton = (CTTextView) findCachedView(R.id.comment_more);
        this.footer = (LinearLayout) findCachedView(R.id.comment_footer);
    }

    private void showCreatedTime(PersonComment personComment, CTTextView timeView) {
        long created_time = personComment.getCreated_time();
        // Divides by 1000 before formatting, e.g. 5,500 becomes 5; a time of zero or less leaves
        // the view's text unchanged.
        if (created_time > 0) {
            timeView.setText(StringUtils.formatRelativeTime(created_time / 1000, this.activity));
        }
    }


    public CommentView bind(Activity activity, ActivityImageLoader activityImageLoader, PersonComment personComment, String fromPage) {
        this.activity = activity;
        // One listener serves every tappable view and each case returns, so only one action runs
        // per tap; the footer's id reaches the default case, so taps on it do nothing.
        View.OnClickListener clickListener = view -> {
            switch (view.getId()) {
                case R.id.comment_ups:
                    // The listener gets the comment with +1 for an up vote and -1 for a down vote.
                    this.actionListener.onVote(personComment, 1);
                    return;
                case R.id.comment_downs:
                    this.actionListener.onVote(personComment, -1);
                    return;
                case R.id.comment_fav:
                    // Stops when either check returns true, then favorites only if checkLoggedIn
                    // also returns true.
                    if (UserApi.checkLogin(activity)||UserApi.checkBanned(activity)){
                        return;
                    }

                    if (UserApi.checkLoggedIn(activity)) {
                        this.actionListener.onFavorite(personComment);
                    }
                    return;
                case R.id.comment_more:
                    // A fresh handler is built on each tap so the menu acts on the comment bound
                    // at the moment of the tap.
                    CommentMenuHandler  menuHandler = new CommentMenuHandler(this, activity,personComment);
                    if (this.popup == null) {
                        this.popup = new LinkPopup(activity);
                    }
                    this.popup.bindLinks(personComment.getContent(),
                            personComment.getSelfStatus(),
                            false);
                    this.popup.setListener(menuHandler);
                    this.popup.showAtLocation(this.itemLayout.getRootView(), 1, 0, 0);
                    this.popup.setCopyVisible(false);
                    return;
                case R.id.comment_avatar:
                    // Opens the profile only from a BaseActivity host; other hosts ignore the tap.
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).loadUserProfile(personComment.getUser(), true, "评论");
                        return;
                    }
                    return;
                case R.id.comment_link:
                case R.id.list_item: {
                    // A stub link with only the id and tracking info replaces the shared static
                    // EvneNiaApp.currentLink before the page starts.
                    Link link = new Link();
                    link.setId(personComment.getLink_id());
                    link.setComments(null);
                    link.setCommentsTree(null);
                    link.updateCtTrackerInfo(0, trackerId, fromPage);
                    EvneNiaApp.currentLink = link;
                    Comment comment  = new Comment();
                    comment.setId(personComment.getId());

                    Intent intent = new Intent(activity, CommentActivity.class);
                    // The comment's own id is sent as the position to jump to, wrapped in a
                    // Comment that carries only that id.
                    intent.putExtra("fixedPositionCommentId", comment.getId());
                    intent.putExtra("comment", comment);
                    intent.putExtra("fromPage", fromPage);
                    intent.putExtra("isComment", true);
                    activity.startActivity(intent);
                    return;
                }
                case R.id.comment_content: {
                    // Stores the same kind of stub link as the row case before deciding where to
                    // jump.
                    Link link = new Link();
                    link.setId(personComment.getLink_id());
                    link.setComments(null);
                    link.setCommentsTree(null);
                    link.updateCtTrackerInfo(0, trackerId, fromPage);
                    EvneNiaApp.currentLink = link;
                    Comment comment = new Comment();
                    Intent intent = new Intent(activity, CommentActivity.class);
                    // jump to the parent comment when the item replies to one
                    if (personComment.getParentComments() != null) {
                        comment.setId(Integer.valueOf(personComment.getParentComments().getId()));
                        comment.setContent(personComment.getParentComments().getContent());
                        intent.putExtra("fixedPositionCommentId", comment.getId());
                        intent.putExtra("comment", comment);
                        intent.putExtra("fromPage", fromPage);
                        intent.putExtra("isComment", true);
                    }
                    // Without a parent comment the activity starts with no extras, only the stub
                    // link set above.
                    activity.startActivity(intent);
                    return;
                }
                default:
                    return;
            }
        };
        this.upsText.setOnClickListener(clickListener);
        this.downsText.setOnClickListener(clickListener);
        this.favoriteButton.setOnClickListener(clickListener);
        this.moreButton.setOnClickListener(clickListener);
        this.itemLayout.setOnClickListener(clickListener);
        this.contentText.setOnClickListener(clickListener);
        this.avatar.setOnClickListener(clickListener);
        this.footer.setOnClickListener(clickListener);
        this.sourceText.setOnClickListener(clickListener);
        // Counts and both vote icons are set on every bind, so a recycled row never keeps the
        // previous comment's vote state.
        this.upsText.setText(StringUtils.formatCount(personComment.getUps()));
        this.downsText.setText(StringUtils.formatCount(personComment.getDowns()));
        // is_vote of 1 highlights the up icon and -1 the down icon; any other value, e.g. 0,
        // leaves both icons normal.
        if (personComment.is_vote() == 1) {
            this.upsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_up_voted, 0, 0, 0);
        } else {
            this.upsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_up_normal, 0, 0, 0);
        }
        if (personComment.is_vote() == -1) {
            this.downsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_down_checked, 0, 0, 0);
        } else {
            this.downsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_down_normal, 0, 0, 0);
        }
        // Reads the author's image and nick through getUser(), so the comment must carry its user.
        activityImageLoader.loadSmallImage(personComment.getUser().getImg_url(), this.avatar);
        this.nickText.setText(personComment.getUser().getNick());
        showCreatedTime(personComment, this.timeText);
        StringUtils.bindPersonCommentText(activity, personComment, this.sourceText);

        String linkTitle;
        // The content area shows the replied-to comment when there is one, else the
        // comment_from_link string filled with the link title, which matches where a content tap
        // jumps.
        if (personComment.getParentComments() != null) {
            linkTitle = personComment.getParentComments().getContent();
        } else {
            linkTitle = activity.getString(R.string.comment_from_link, personComment.getLink_title());
        }

        // Parsed as HTML so markup in the text renders.
        this.contentText.setText(Html.fromHtml(linkTitle));
        StringUtils.applyTextSizeSetting(activity, this.contentText, true);
        StringUtils.applyTextSizeSetting(activity, this.sourceText, false);

        return this;
    }


    public void setActionListener(LinkActionListener actionListener) {
        // UserAndLinkAdapter gives each holder it builds this listener once at creation; the click
        // listener reads the field at tap time.
        this.actionListener = actionListener;
    }
}
