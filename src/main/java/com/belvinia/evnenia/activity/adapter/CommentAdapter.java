/*
 * Shows a comment thread as a flat RecyclerView list on top of GetMoreAdapter. The constructor and
 * reload walk the presenter's comment tree in preorder into the comments list, using expandStates
 * to decide which subtrees are shown and recording each comment's row in positionMap. Tapping a
 * depth-4 reply toggle splices that comment's visible subtree in or out right after its row, then
 * rebuilds positionMap and refreshes the whole list. Binding fills one row from its Comment and
 * routes clicks to the presenter for votes, to a shared CommentPopup menu, or to the
 * CommentCallback the host sets with setCallback.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.ReportActivity;
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.manager.ClickableSpanTouchListener;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CommentHeaderView;
import com.belvinia.evnenia.view.ShareMenuDialog;
import com.belvinia.evnenia.view.customfont.CTTextView;

import app.comment.CommentPresenter;
import app.popup.CommentPopup;
import menu.CommentMenuCallback;
import app.analytics.EventLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class CommentAdapter extends GetMoreAdapter {
    private Activity activity;
    /**
     * Visible rows in display order: a comment is followed by its shown descendants. Row index
     * here is the adapter position passed to bindDataViewHolder.
     */
    private ArrayList comments = new ArrayList();
    /**
     * Comment id to Boolean expand flag. It is kept across reload, so a subtree the user collapsed
     * stays collapsed when the list is rebuilt, and it is emptied only when reload finds an empty
     * comment list.
     */
    private HashMap expandStates = new HashMap();
    /**
     * Comment id to row index in comments. insertChildren and removeChildren rebuild it in full
     * after each structural change.
     */
    private HashMap positionMap = new HashMap();
    /**
     * Comment id to a Comment, supplied by setParentMap. getPositionOf uses it to climb to the
     * parent of a comment that has no row of its own.
     */
    private HashMap parentMap = new HashMap();
    private CommentPopup actionPopup;
    private CommentPresenter presenter;
    private LayoutInflater inflater;
    /**
     * Set by expandToComment to the row of the requested comment; -1 means none has been
     * requested.
     */
    private int highlightPosition = -1;
    /**
     * Shown as the avatar when a comment has no user or no image URL. It is decoded only when the
     * constructor sees at least one comment, so otherwise it stays null.
     */
    private Bitmap placeholderBitmap;
    private CommentCallback callback;

    public CommentAdapter(Activity activity, RecyclerView recyclerView, CommentPresenter commentPresenter) {
        super(activity, recyclerView);
        this.activity = activity;
        presenter = commentPresenter;
        fromPage = commentPresenter.getFromPage();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The visible list is built only when the presenter's link already holds a non-empty
        // comment list; otherwise comments starts empty until reload.
        if (commentPresenter.getLink() != null && commentPresenter.getLink().getComments() != null && commentPresenter.getLink().getComments().size() > 0) {
            buildVisibleList(commentPresenter.getLink().getComments());
            try {
                placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_placeholder_s);
            } catch (Throwable t) {
                // without a placeholder, avatars simply stay empty
            }
        }
    }

    /**
     * Counts the comment itself plus every row its visible subtree would take, so collapseChildren
     * subtracts one. Because it goes through addVisibleRecursive, it also overwrites positionMap
     * entries with indices in a scratch list.
     */
    private int countDescendants(Comment comment) {
        List flat = new ArrayList();
        addVisibleRecursive(comment, flat);
        return flat.size();
    }

    /**
     * Walks every descendant, expanded or not, adding one to count per comment and keeping the
     * largest created time. Example: children created at 1000 and 5000, with one grandchild at
     * 3000, give count 3 and latestTime 5000.
     */
    private CommentStats accumulateStats(ArrayList list, CommentStats stats) {
        if (list == null || list.size() == 0) {
            return stats;
        }
        for (Object o : list) {
            Comment c = (Comment) o;
            stats.count++;
            if (c.getCreated_time() > stats.latestTime) {
                stats.latestTime = c.getCreated_time();
            }
            accumulateStats(c.getChildren(), stats);
        }
        return stats;
    }

    /**
     * Returns the comment followed by its visible subtree in display order; the first element is
     * the comment itself, which insertChildren drops.
     */
    private List flattenVisible(Comment comment) {
        List result = new ArrayList();
        addVisibleRecursive(comment, result);
        return result;
    }

    /**
     * Appends the tree to comments in preorder. A remembered flag in expandStates wins over the
     * defaults, so depth-4 comments start collapsed only the first time they are seen.
     */
    private void buildVisibleList(ArrayList list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        for (Object o : list) {
            Comment c = (Comment) o;
            if (expandStates.containsKey(c.getId())) {
                c.setExpand((Boolean) expandStates.get(c.getId()));
            } else if (c.getDepth() == 4) {
                // comments at depth 4 start collapsed
                expandStates.put(c.getId(), false);
                c.setExpand(false);
            } else {
                expandStates.put(c.getId(), true);
                c.setExpand(true);
            }
            // The row index is taken right after the add, so it is the comment's final position in
            // this build.
            comments.add(c);
            positionMap.put(c.getId(), comments.size() - 1);
            // Descends only when the comment has children, its toggle flag is set and it is
            // expanded; a collapsed comment keeps its own row but hides its whole subtree.
            if (c.getChildren() != null && c.getChildren().size() > 0 && c.getToggle() && c.isExpand()) {
                buildVisibleList(c.getChildren());
            }
        }
    }

    private void expandChildren(Comment comment, int position) {
        if (comment.getChildren() == null) {
            return;
        }
        // Rows go in directly after the tapped row. Example: tapping row 7 whose subtree flattens
        // to 4 entries drops the first and inserts 3 rows at 8, 9 and 10.
        insertChildren(position + 1, flattenVisible(comment));
    }

    private void collapseChildren(Comment comment, int position) {
        if (comment.getChildren() == null) {
            return;
        }
        // Removes exactly the rows expandChildren would insert, computed from the current expand
        // flags of the descendants. Example: a comment with two leaf children flattens to 3, so 2
        // rows are removed starting at position + 1.
        removeChildren(position + 1, countDescendants(comment) - 1);
    }

    /**
     * The comment is added first, and then each child. Expanded children are walked recursively,
     * while collapsed ones add only their own row. The indices stored in positionMap are indices
     * in the list passed in, until insertChildren or removeChildren reindexes them.
     */
    private void addVisibleRecursive(Comment comment, List list) {
        list.add(comment);
        positionMap.put(comment.getId(), list.size() - 1);
        if (comment.getChildren() != null) {
            for (int i = 0; i < comment.getChildren().size(); i++) {
                if (((Comment) comment.getChildren().get(i)).isExpand()) {
                    addVisibleRecursive((Comment) comment.getChildren().get(i), list);
                } else {
                    list.add((Comment) comment.getChildren().get(i));
                    positionMap.put(((Comment) comment.getChildren().get(i)).getId(), list.size() - 1);
                }
            }
        }
    }

    private void bindCommentViews(Comment comment, CTTextView nickView, CTTextView timeView,
                                  CTTextView belongView, CTTextView contentView,
                                  CTTextView repliesToggleView, ImageView pictureView) {
        // LinkMovementMethod lets link spans inside the comment text react to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        User author = comment.getUser();
        String userName = author != null ? author.getNick() : "";
        // Deeper comments get a narrower nickname: depth 0 allows 165 dp, depth 4 allows 85 dp,
        // depth 6 allows 45 dp. bindDataViewHolder later sets the max width again from the screen
        // width, and that later value is the one that stays.
        nickView.setMaxWidth(UiUtils.dpToPxWithApp((6 - comment.getDepth()) * 20 + 45));
        nickView.setText(userName);
        String dateTime = "";
        if (comment.getCreated_time() > 0) {
            // Created time is passed to the relative-time formatter divided by 1000; a
            // non-positive time leaves the label empty.
            dateTime += StringUtils.formatRelativeTime(comment.getCreated_time() / 1000, activity);
        }
        SpannableString span = new SpannableString(dateTime);
        span.setSpan(new TextAppearanceSpan(activity, R.style.textSmallSilverBlackColor), 0, dateTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeView.setText(span);
        belongView.setText(comment.getBelong());
        belongView.setVisibility(TextUtils.isEmpty(comment.getBelong()) ? View.GONE : View.VISIBLE);

        // Content is filled by a shared helper before the empty check below, so the visibility
        // depends on the text the helper produced.
        StringUtils.bindCommentText(activity, comment, contentView, true);

        if (contentView.getText() == null || TextUtils.isEmpty(contentView.getText().toString())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }

        if (comment.getChildren() != null) {
            // The summary covers all descendants, including those in collapsed branches, and reads
            // as the newest reply's relative time, two spaces, the count and a label string. With
            // no descendants the text is not set here.
            CommentStats stats = accumulateStats(comment.getChildren(), new CommentStats());
            if (stats.count > 0) {
                repliesToggleView.setText(StringUtils.formatRelativeTime(stats.latestTime / 1000, activity) + "  " + stats.count + activity.getString(R.string.evnenia_label) + "  ");
            }
        }

        // Only the presenter's fixed comment is drawn in fake bold; every other row resets it,
        // which a recycled view needs because the paint keeps the last setting.
        if (presenter.getFixedCommentId() != 0 && comment.getId() == presenter.getFixedCommentId()) {
            contentView.getPaint().setFakeBoldText(true);
        } else {
            contentView.getPaint().setFakeBoldText(false);
        }

        StringUtils.applyTextSizeSetting(activity, contentView, true);

        if (!TextUtils.isEmpty(comment.getPictureUrl())) {
            // Pictures are loaded only for depths 0 to 2; deeper rows hide the image even when a
            // URL exists.
            if (comment.getDepth() < 3) {
                pictureView.setVisibility(View.VISIBLE);
                imageLoader.loadImage(comment.getPictureUrl(), pictureView);
            } else {
                pictureView.setVisibility(View.GONE);
            }
        } else {
            pictureView.setVisibility(View.GONE);
        }
    }

    /**
     * Expects startPosition at least 1 and children starting with the comment already shown at
     * startPosition - 1. The passed list is modified: its first element is removed before the rest
     * are inserted.
     */
    public void insertChildren(int startPosition, List children) {
        children.remove(0);
        comments.addAll(startPosition, children);
        ((Comment) comments.get(startPosition - 1)).setExpand(true);
        // The parent row is marked expanded both on the comment and in expandStates, so a later
        // reload keeps it open.
        expandStates.put(((Comment) comments.get(startPosition - 1)).getId(), true);
        reindexPositions();
        notifyDataSetChanged();
    }

    /**
     * Finds the row of the given id by linear scan, marks it expanded and remembers its row in
     * highlightPosition. No rows are inserted and no change notification is sent here; an id with
     * no row changes nothing.
     */
    public void expandToComment(int commentId) {
        for (int i = 0; i < comments.size(); i++) {
            if (((Comment) comments.get(i)).getId() == commentId) {
                ((Comment) comments.get(i)).setExpand(true);
                expandStates.put(commentId, true);
                highlightPosition = i;
                return;
            }
        }
    }

    public Comment getComment(int position) {
        // Returns null for any position at or past the end of comments.
        if (getDataCount() >= position + 1) {
            return (Comment) comments.get(position);
        }
        return null;
    }

    public CommentPopup getActionPopup() {
        return actionPopup;
    }

    /**
     * Returns the row after the comment's own row, except that row 0 and the last row are returned
     * unchanged. Example: a comment at row 3 of 10 gives 4, one at row 9 gives 9. A comment with
     * no row resolves through parentMap to its parent's position; with neither entry the result is
     * -1.
     */
    public int getPositionOf(int commentId) {
        int pos = -1;
        if (positionMap.containsKey(commentId)) {
            pos = (int) positionMap.get(commentId);
        }
        if (pos == -1 && parentMap.containsKey(commentId)) {
            return getPositionOf(((Comment) parentMap.get(commentId)).getParent().getId());
        }
        if (pos > 0 && pos < comments.size() - 1) {
            pos++;
        }
        return pos;
    }

    public void reload() {
        comments.clear();
        // Maps are cleared only when the comment list exists and is empty; a null list leaves them
        // as they are, and buildVisibleList returns at once on null.
        if (presenter.getLink().getComments() != null && presenter.getLink().getComments().size() == 0) {
            expandStates.clear();
            positionMap.clear();
        } else {
            buildVisibleList(presenter.getLink().getComments());
        }
        super.notifyDataSetChanged();
    }

    /**
     * Expects startPosition at least 1 and count rows to exist after it. Removing at the same
     * index count times works because each removal shifts the next row down.
     */
    protected void removeChildren(int startPosition, int count) {
        for (int i = 0; i < count; i++) {
            comments.remove(startPosition);
        }
        ((Comment) comments.get(startPosition - 1)).setExpand(false);
        expandStates.put(((Comment) comments.get(startPosition - 1)).getId(), false);
        reindexPositions();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds every id-to-row entry from scratch, which also replaces the scratch-list indices
     * left behind by flattenVisible and countDescendants.
     */
    private void reindexPositions() {
        positionMap.clear();
        for (int i = 0; i < comments.size(); i++) {
            positionMap.put(((Comment) comments.get(i)).getId(), i);
        }
    }

    /**
     * Replaces the whole map with a copy of the entries given.
     */
    public void setParentMap(HashMap map) {
        parentMap.clear();
        parentMap.putAll(map);
    }

    public void setCallback(CommentCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getDataCount() {
        // Number of comment rows only; any extra rows GetMoreAdapter may add are outside this
        // count.
        return comments == null ? 0 : comments.size();
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(inflater.inflate(R.layout.item_comment, parent, false));
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position past the comment rows yields null and the row is left unbound.
        Comment comment = getComment(position);
        if (comment == null) {
            return;
        }
        final CommentViewHolder vh = (CommentViewHolder) holder;
        User user = comment.getUser();

        if (user == null || TextUtils.isEmpty(user.getImg_url())) {
            vh.headerView.setBitmap(placeholderBitmap);
        } else {
            imageLoader.loadBitmap(user.getImg_url(), bm -> vh.headerView.setBitmap(bm));
        }

        // The author badge depends on equals between the comment's user and the link's submitter.
        boolean isAuthor = user != null ? user.equals(presenter.getLink().getSubmitted_user()) : false;
        vh.headerView.bind(UiUtils.dpToPx(activity, 29), comment, isAuthor);

        Drawable collapseDrawable = activity.getResources().getDrawable(R.drawable.ic_collapse);
        // Bounds start at x = 2 so the icon sits two pixels in from the start of its drawable
        // slot.
        collapseDrawable.setBounds(2, 0, collapseDrawable.getMinimumWidth(), collapseDrawable.getMinimumHeight());
        Drawable expandDrawable = activity.getResources().getDrawable(R.drawable.ic_expand);
        expandDrawable.setBounds(2, 0, expandDrawable.getMinimumWidth(), expandDrawable.getMinimumHeight());

        // Only depth-4 comments with replies get the toggle; the icon reflects isExpand, and other
        // rows clear both the visibility and any icon left from a recycled row.
        if (comment.getDepth() == 4 && comment.getChildren() != null && comment.getChildren().size() > 0) {
            vh.repliesToggleView.setVisibility(View.VISIBLE);
            if (comment.isExpand()) {
                vh.repliesToggleView.setCompoundDrawables(null, null, expandDrawable, null);
            } else {
                vh.repliesToggleView.setCompoundDrawables(null, null, collapseDrawable, null);
            }
        } else {
            vh.repliesToggleView.setVisibility(View.GONE);
            vh.repliesToggleView.setCompoundDrawables(null, null, null, null);
        }

        bindCommentViews(comment, vh.nickView, vh.timeView, vh.belongView, vh.contentView, vh.repliesToggleView, vh.pictureView);

        // Menu actions for this row's comment, handed to the shared CommentPopup each time it
        // opens for this row.
        CommentMenuCallback menuCallback = new CommentMenuCallback() {
            @Override
            public void onCopy() {
                if (TextUtils.isEmpty(comment.getContent())) {
                    ToastUtils.showActivityToast(activity, R.string.msg_comment_empty);
                    return;
                }
                EventLogger.logEvent("commentOperate", "复制");
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The content is placed on the clipboard as plain text with no label.
                ClipData clip = new ClipData(null, new String[]{"text/plain"}, new ClipData.Item(comment.getContent()));
                cm.setPrimaryClip(clip);
                if (Objects.nonNull(activity)) {
                    ToastUtils.showActivityToast(activity, R.string.msg_copy_finished);
                }
            }

            @Override
            public void onShare() {
                EventLogger.logEvent("commentOperate", "分享");
                new ShareMenuDialog(activity, comment, presenter.getLink()).show();
            }

            @Override
            public void onReply() {
                // Replying goes ahead only for a user who is not banned and is logged in; the row
                // position from this bind is passed on.
                if (UserApi.checkBanned(activity) || !UserApi.checkLoggedIn(activity)) {
                    return;
                }
                if (callback != null) {
                    callback.onReplyRequested(comment, position);
                }
            }

            @Override
            public void onReport() {
                if (UserApi.checkLogin(activity)) {
                    return;
                }
                EventLogger.logEvent("commentOperate", "举报");
                Intent intent = new Intent(activity, ReportActivity.class);
                // ReportActivity receives the comment id, link id, author jid when there is an
                // author, and the comment report type.
                intent.putExtra("ReportCommentId", comment.getId());
                intent.putExtra("ReportLinkId", presenter.getLink().getId());
                if (comment.getUser() != null) {
                    intent.putExtra("ReportJid", comment.getUser().getJid());
                }
                intent.putExtra("ReportType", ReportActivity.ReportType.COMMENT_REPORT);
                activity.startActivity(intent);
            }

            @Override
            public void onCopyLink() {
                callback.onItemAction(comment);
            }

            @Override
            public void onFavorite() {
                presenter.toggleCommentVote(comment);
            }

            @Override
            public void onOpenLinks(ArrayList options) {
                callback.onMentionsSelected(options);
            }
        };

        // Captures comment and position from this bind. Structural changes call
        // notifyDataSetChanged, so rows are rebound and these values are refreshed.
        View.OnClickListener clickListener = new View.OnClickListener() {
            int clickCount = 0;

            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.cmt_reply_panel:
                    case R.id.comment_content:
                        // Comments whose action value is 2 ignore taps on the content and reply
                        // panel.
                        if (comment.getAction() == 2) {
                            return;
                        }
                        if (UserApi.checkLogin(activity)) {
                            return;
                        }
                        if (!UserApi.checkLoggedIn(activity)) {
                            return;
                        }
                        // Depth-6 comments with hidetype 0 open the action menu; every other depth
                        // asks the callback to start a reply. The popup is created once and reused
                        // for all rows, and its listener and self status are reset to this comment
                        // before it is shown.
                        if (comment.getDepth() == 6 && comment.getHidetype() == 0) {
                            if (actionPopup == null) {
                                actionPopup = new CommentPopup(activity, presenter.getLink());
                            }
                            actionPopup.updateSelfStatus(comment);
                            actionPopup.setListener(menuCallback);
                            actionPopup.showAtAnchor(vh.contentView);
                        } else if (callback != null) {
                            callback.onReplyRequested(comment, position);
                        }
                        break;
                    case R.id.toggle_replies:
                        // The toggle acts only at depth 4, matching the rows where it is shown,
                        // and flips between removing and inserting the subtree rows.
                        if (comment.getDepth() == 4 && comment.getChildren() != null) {
                            if (comment.isExpand()) {
                                collapseChildren(comment, position);
                            } else {
                                expandChildren(comment, position);
                            }
                        }
                        break;
                    case R.id.vote_up:
                        presenter.voteComment(comment, true);
                        break;
                    case R.id.vote_down:
                        presenter.voteComment(comment, false);
                        break;
                    case R.id.imgAvatar:
                        // Profiles open only when the hosting activity is a BaseActivity; the user
                        // may be null here.
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).loadUserProfile(user, true, "feed流");
                        }
                        break;
                    case R.id.ivBigPic:
                        if (!TextUtils.isEmpty(comment.getPictureUrl())) {
                            imageLoader.previewImage(comment.getPictureUrl());
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        vh.upView.setText(StringUtils.formatCount(comment.getUps()));
        vh.downView.setText(StringUtils.formatCount(comment.getDowns()));

        // is_vote 1 highlights the up arrow and -1 the down arrow; any other value shows both in
        // their plain form.
        if (comment.is_vote() == 1) {
            vh.upView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vote_button_up_on, 0, 0, 0);
        } else {
            vh.upView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vote_button_up, 0, 0, 0);
        }

        if (comment.is_vote() == -1) {
            vh.downView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vote_button_down_on, 0, 0, 0);
        } else {
            vh.downView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vote_button_down, 0, 0, 0);
        }

        vh.headerView.setOnClickListener(clickListener);
        vh.contentView.setOnClickListener(clickListener);
        // The touch listener is set alongside the click listener so that taps on spans inside the
        // text can be handled separately from taps on the row.
        vh.contentView.setOnTouchListener(ClickableSpanTouchListener.getInstance());
        vh.replyLayout.setOnClickListener(clickListener);
        vh.repliesToggleView.setOnClickListener(clickListener);
        // moreLayout and hideLayout are the views with ids vote_up and vote_down, so taps on them
        // reach the voting cases of the listener.
        vh.moreLayout.setOnClickListener(clickListener);
        vh.hideLayout.setOnClickListener(clickListener);
        vh.pictureView.setOnClickListener(clickListener);

        // A divider closes a group: a reply shows it only when it is the last of its siblings and
        // has no replies of its own, and a top-level comment shows it only when it has no replies.
        if (comment.getParent() != null) {
            ArrayList<Comment> siblings = comment.getParent().getChildren();
            if (siblings.get(siblings.size() - 1).getId() == comment.getId()
                    && (comment.getChildren() == null || comment.getChildren().size() == 0)) {
                vh.dividerView.setVisibility(View.VISIBLE);
            } else {
                vh.dividerView.setVisibility(View.GONE);
            }
        } else {
            if (comment.getChildren() == null || comment.getChildren().size() == 0) {
                vh.dividerView.setVisibility(View.VISIBLE);
            } else {
                vh.dividerView.setVisibility(View.GONE);
            }
        }

        Point screenSize = new Point();
        display.getSize(screenSize);
        int screenWidth = screenSize.x;
        // Room left for the header labels shrinks by 20 dp per depth level plus 100 dp. Example: a
        // 1080 px screen at 3 px per dp and depth 2 gives 1080 - 120 - 300 = 660 px.
        int maxWidth = screenWidth - comment.getDepth() * UiUtils.dpToPxWithApp(20) - UiUtils.dpToPxWithApp(100);

        LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) vh.timeView.getLayoutParams();
        LinearLayout.LayoutParams nickParams = (LinearLayout.LayoutParams) vh.nickView.getLayoutParams();
        LinearLayout.LayoutParams belongParams = (LinearLayout.LayoutParams) vh.belongView.getLayoutParams();

        // When the labels' layout widths exceed that room, time gets half of it and nickname and
        // location a quarter each (330, 165 and 165 px in the example); otherwise each is capped
        // at 150 dp. This overrides the depth-based nickname width set earlier in
        // bindCommentViews.
        if (maxWidth < timeParams.width + nickParams.width + belongParams.width) {
            vh.timeView.setMaxWidth(maxWidth / 2);
            vh.nickView.setMaxWidth(maxWidth / 4);
            vh.belongView.setMaxWidth(maxWidth / 4);
        } else {
            vh.timeView.setMaxWidth(UiUtils.dpToPxWithApp(150));
            vh.nickView.setMaxWidth(UiUtils.dpToPxWithApp(150));
            vh.belongView.setMaxWidth(UiUtils.dpToPxWithApp(150));
        }
    }

    /**
     * Host hooks: onItemAction receives the comment when its link is copied, onReplyRequested the
     * comment and its row when a reply starts, and onMentionsSelected the options chosen from the
     * menu.
     */
    public interface CommentCallback {
        void onItemAction(Comment comment);

        void onReplyRequested(Comment comment, int position);

        void onMentionsSelected(ArrayList options);
    }

    /**
     * Looks up every row view once at creation so binding does not search the layout again.
     */
    class CommentViewHolder extends FoldableViewHolder {
        CTTextView upView;
        CTTextView timeView;
        CTTextView contentView;
        CTTextView downView;
        CTTextView nickView;
        ImageView pictureView;
        LinearLayout replyLayout;
        CommentHeaderView headerView;
        CTTextView repliesToggleView;
        CTTextView extraView;
        LinearLayout moreLayout;
        LinearLayout hideLayout;
        CTTextView belongView;
        View dividerView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            nickView = (CTTextView) findCachedView(R.id.uname);
            timeView = (CTTextView) findCachedView(R.id.tag_reply);
            contentView = (CTTextView) findCachedView(R.id.comment_content);
            pictureView = (ImageView) findCachedView(R.id.ivBigPic);
            replyLayout = (LinearLayout) findCachedView(R.id.cmt_reply_panel);
            headerView = (CommentHeaderView) findCachedView(R.id.imgAvatar);
            repliesToggleView = (CTTextView) findCachedView(R.id.toggle_replies);
            upView = (CTTextView) findCachedView(R.id.up);
            downView = (CTTextView) findCachedView(R.id.down);
            extraView = (CTTextView) findCachedView(R.id.extra);
            moreLayout = (LinearLayout) findCachedView(R.id.vote_up);
            hideLayout = (LinearLayout) findCachedView(R.id.vote_down);
            dividerView = findCachedView(R.id.divider);
            belongView = (CTTextView) findCachedView(R.id.tag_district);
        }
    }

    /**
     * Mutable totals that one accumulateStats walk shares across its recursive calls.
     */
    class CommentStats {
        int count;
        long latestTime;
    }
}
