/*
 * Shows a feed in which each row is the link a comment belongs to, drawn by LinkViewHolder, with
 * that comment rendered beneath it at the adapter's depth. The comment list starts as the
 * LinkPresenter's own list and can be swapped through setResults, and getComment guards positions
 * past its end. bindDataViewHolder wires one click listener per row that dispatches on view id.
 * Taps go to the presenter (save, up, mark read), to image and share screens, or to openLink and
 * openCommentPage. Both of those store the link in EvneNiaApp.currentLink before starting an
 * activity.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZMediaSystem;
import com.belvinia.evnenia.R;

import com.belvinia.evnenia.util.manager.UserManager;
import app.analytics.EventLogger;
import app.tracker.PageTracker;

import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.SectionActivity;
import com.belvinia.evnenia.activity.search.BaseResultAdapter;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.mvp.presenter.LinkPresenter;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.TypeUtil.PageType;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.ShareMenuDialog;

import java.util.ArrayList;
import java.util.List;

public class CommentWeekAdapter extends BaseResultAdapter {
    /**
     * Starts as the presenter's list object itself, so items the presenter adds to it appear here.
     * setResults replaces the reference.
     */
    private ArrayList comments;
    private ActivityImageLoader imageLoader2;
    /**
     * Depth handed to commentsView.showComment for every row.
     */
    int depth;
    /**
     * Receives save, up and read-state changes. The animation listeners reach it through this
     * package-visible field.
     */
    LinkPresenter presenter;
    /**
     * Read once from the presenter at construction. It serves as the page label for tracking,
     * event logging and the screens opened from here.
     */
    String pageTitle;

    public CommentWeekAdapter(Activity activity, RecyclerView recyclerView, LinkPresenter linkPresenter, int depth) {
        super(activity, recyclerView);
        this.comments = linkPresenter.getComments();
        pageTitle = linkPresenter.getPageTitle();
        this.presenter = linkPresenter;
        this.depth = depth;
        this.imageLoader2 = new ActivityImageLoader(activity);
    }

    /**
     * The link is handed over through EvneNiaApp.currentLink. Only fromPage and isComment go in the
     * intent.
     */
    private void openCommentPage(Link link, boolean isComment, String fromPage) {
        EvneNiaApp.currentLink = link;
        Intent intent = new Intent(this.activity, CommentActivity.class);
        intent.putExtra("fromPage", fromPage);
        intent.putExtra("isComment", isComment);
        this.activity.startActivity(intent);
    }

    @Override
    public void setResults(List list) {
        this.comments = (ArrayList) list;
    }

    /**
     * Returns null when position is at or past the end. A negative position still reaches
     * ArrayList.get and throws.
     */
    public Comment getComment(int position) {
        // With 3 comments, position 2 passes (3 >= 3) and position 3 fails (3 >= 4), so it returns
        // null.
        if (getDataCount() >= position + 1) {
            return (Comment) this.comments.get(position);
        }
        return null;
    }

    @Override
    protected int getDataCount() {
        // A null list counts as empty, so counting and binding work before any results are set.
        return this.comments == null ? 0 : this.comments.size();
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The holder must be a LinkViewHolder, as created by createDataViewHolder.
        LinkViewHolder linkViewHolder = (LinkViewHolder) viewHolder;
        Comment comment = getComment(i);
        // Positions without a comment are left unbound.
        if (comment != null) {
            final Link link = comment.getLink();
            // The card shows the comment's link; the comment itself is added at the end through
            // commentsView.
            linkViewHolder.bind(this.activity, comment.getLink(), this.imageLoader2, false, this.pageTitle, this.linkClickListener);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Animation loadAnimation;
                    switch (view.getId()) {
                        // The comment icon and count open the link's comment page with isComment
                        // true, after the tracking source is set.
                        case R.id.ivCommentNum:
                        case R.id.ivComment:
                            PageTracker.setSource("34");
                            link.updateCtTrackerInfo(0, "34", CommentWeekAdapter.this.pageTitle);
                            CommentWeekAdapter.this.openCommentPage(link, true, CommentWeekAdapter.this.pageTitle);
                            return;
                        // When checkLogin returns true the save is skipped. The checkbox, already
                        // toggled by the tap, is reset to the link's stored saved state.
                        case R.id.checkbox:
                            if (!UserApi.checkLogin(CommentWeekAdapter.this.activity)) {
                                CommentWeekAdapter.this.presenter.toggleSaveLink(link);
                                // logSave runs only when isHas_saved reads false after toggleSaveLink.
                                if (!link.isHas_saved()) {
                                    EventLogger.logSave(CommentWeekAdapter.this.pageTitle, link, "34", null);
                                    return;
                                }
                                return;
                            }
                            linkViewHolder.saveCheckBox.setChecked(link.isHas_saved());
                            return;
                        case R.id.iv_up:
                            // Votes run only when checkLogin returns false. A user cannot up their
                            // own link and gets a toast instead.
                            if (!UserApi.checkLogin(CommentWeekAdapter.this.activity)) {
                                if (link.getSubmitted_user().getJid().equals(UserManager.Companion.getInstance().getJid())) {
                                    ToastUtils.showActivityToast(CommentWeekAdapter.this.activity, R.string.cannot_up_own_link);
                                    return;
                                }
                                // upsLabel stays disabled until the animation listener's
                                // onAnimationEnd re-enables it and calls setLinkUp. This way a second
                                // tap cannot start another vote midway.
                                linkViewHolder.upsLabel.setClickable(false);
                                loadAnimation = AnimationUtils.loadAnimation(CommentWeekAdapter.this.activity, R.anim.up_animation);
                                // An already upped link plays the animation on downIcon and
                                // finishes in CancelUpAnimationListener. Otherwise upIcon
                                // animates, and the up is logged at once rather than when the
                                // animation ends.
                                if (link.isHas_uped()) {
                                    loadAnimation.setAnimationListener(new CancelUpAnimationListener(CommentWeekAdapter.this, linkViewHolder, link));
                                    linkViewHolder.downIcon.setVisibility(View.VISIBLE);
                                    linkViewHolder.downIcon.startAnimation(loadAnimation);
                                    return;
                                }
                                loadAnimation.setAnimationListener(new UpAnimationListener(CommentWeekAdapter.this, linkViewHolder, link));
                                linkViewHolder.upIcon.setVisibility(View.VISIBLE);
                                linkViewHolder.upIcon.startAnimation(loadAnimation);
                                EventLogger.logUp(CommentWeekAdapter.this.pageTitle, link, "34");
                                return;
                            }
                            return;
                        case R.id.linkFooter:
                        case R.id.row:
                        case R.id.list_item:
                        case R.id.tvLinkCreatedTime:
                            // These four ids fall through to openLink after the switch; every
                            // other case returns before it.
                            break;
                        case R.id.submitter_head_image:
                        case R.id.tvSubmitterNick:
                            Activity activity = CommentWeekAdapter.this.activity;
                            // Profiles open only from a BaseActivity; anywhere else the tap does
                            // nothing.
                            if ((activity instanceof BaseActivity)) {
                                ((BaseActivity) activity).openUserProfile(link.getSubmitted_user(), "feed\u6d41");
                                return;
                            }
                            return;
                        case R.id.im_item_image:
                            // With neither image URL there is nothing to show. Otherwise img_url
                            // is preferred and original_img_url is the fallback.
                            if (TextUtils.isEmpty(link.getImg_url()) && TextUtils.isEmpty(link.getOriginal_img_url())) {
                                return;
                            }
                            CommentWeekAdapter.this.imageLoader2.startImageDetail(linkViewHolder.thumbnail,
                                    TextUtils.isEmpty(link.getImg_url()) ? link.getOriginal_img_url() : link.getImg_url(),
                                    CommentWeekAdapter.this.pageTitle, "34", null, link);
                            return;
                        case R.id.ivShare:
                            EventLogger.logShare(CommentWeekAdapter.this.pageTitle, link, "34");
                            new ShareMenuDialog(CommentWeekAdapter.this.activity, link).show();
                            return;
                        case R.id.tvRelatedLabel:
                            // If no related list is loaded yet, the loading layout is shown, the
                            // section is marked shown, markLinkRead is called and the pager is
                            // flagged as changed. If a list is already loaded, the section just
                            // toggles its visibility.
                            if (link.getRelatedList() == null || link.getRelatedList().size() == 0) {
                                linkViewHolder.relatedLoadingLayout.setVisibility(View.VISIBLE);
                                link.setShowRelated(true);
                                CommentWeekAdapter.this.presenter.markLinkRead(link);
                                linkViewHolder.relatedPager.setChange(true);
                            } else {
                                link.setShowRelated(!link.isShowRelated());
                                linkViewHolder.updateRelated(link.isShowRelated());
                                linkViewHolder.relatedPager.setChange(false);
                            }
                            // An impression is logged only when the section ends up shown.
                            if (link.isShowRelated()) {
                                EventLogger.logEvent("relatedImpression", "手动展开");
                                return;
                            }
                            return;
                        case R.id.tvTopic:
                            SectionActivity.startWithTopicId(CommentWeekAdapter.this.activity, link.getSectionId(), "feed\u6d41");
                            return;
                        default:
                            return;
                    }
                    // Reached only through the break in the switch.
                    CommentWeekAdapter.this.openLink("34", link);
                }
            };
            linkViewHolder.commentCountLabel.setOnClickListener(clickListener);
            linkViewHolder.upsLabel.setOnClickListener(clickListener);
            linkViewHolder.footerLayout.setOnClickListener(clickListener);
            linkViewHolder.topicLabel.setOnClickListener(clickListener);
            linkViewHolder.saveCheckBox.setOnClickListener(clickListener);
            linkViewHolder.shareIcon.setOnClickListener(clickListener);
            linkViewHolder.rootLayout.setOnClickListener(clickListener);
            linkViewHolder.listItemContainer.setOnClickListener(clickListener);
            linkViewHolder.getCoverViewFor(link).setOnClickListener(clickListener);
            linkViewHolder.relatedHeaderLabel.setOnClickListener(clickListener);
            linkViewHolder.submitterAvatar.setOnClickListener(clickListener);
            linkViewHolder.submitterName.setOnClickListener(clickListener);
            // Player action 0 logs a video click. Action 13 reuses the share button's handler by
            // clicking it.
            linkViewHolder.videoPlayer.setJcUserAction((type, screen, args) -> {
                if (type == 0) {
                    EventLogger.logVideoAction("click", link, CommentWeekAdapter.this.pageTitle, "34");
                } else if (type == 13) {
                    linkViewHolder.shareIcon.performClick();
                }
            });
            String durationText = linkViewHolder.updateDurationLabel();
            linkViewHolder.setLink(link);
            // Show types 4 and 5 bind as video. The image list is used only for more than one image,
            // unless type 1 has bind image info. Everything else gets a single image plus a video
            // setUp.
            if (link.getShowType() == 4 || link.getShowType() == 5) {
                linkViewHolder.imageListArea.setVisibility(View.GONE);
                linkViewHolder.bindVideo(this.display, this.showFooter, i, durationText);
            } else if (link.getMultigraphList() == null || link.getMultigraphList().size() <= 1 || (link.getShowType() == 1 && link.getBindImageInfo() != null)) {
                linkViewHolder.imageListArea.setVisibility(View.GONE);
                link.setVideoCacheUrl(this.app);
                linkViewHolder.videoPlayer.setUp(link.getVideoItemInfo(), 0, JZMediaSystem.class);
                linkViewHolder.loadImage(this.showFooter, this.display, false);
            } else {
                linkViewHolder.imageListArea.setVisibility(View.VISIBLE);
                linkViewHolder.imageArea.setVisibility(View.GONE);
                linkViewHolder.videoArea.setVisibility(View.GONE);
                // The image list tag holds the list it was last given. showImages runs only when that
                // differs, so rebinding the same link keeps the image list as it is.
                if (linkViewHolder.imageList.getTag() == null || !linkViewHolder.imageList.getTag().equals(link.getMultigraphList())) {
                    linkViewHolder.imageList.showImages(link.getMultigraphList());
                    linkViewHolder.imageList.setTag(link.getMultigraphList());
                }
            }
            // Tapping an image in the list previews all of the link's images, starting from the
            // tapped position.
            linkViewHolder.imageList.setImageEvent((imageUrl, position, view) -> {
                link.updateCtTrackerInfo(0, "34", CommentWeekAdapter.this.pageTitle);
                CommentWeekAdapter.this.imageLoader2.previewClickedImages(link.getMultigraphList(), link.getMultigraphDescList(), position, CommentWeekAdapter.this.pageTitle, link);
            });
            // These refresh title, votes, saved state and tags from the link set above. The
            // comment is then shown under the card.
            linkViewHolder.updateTitle();
            linkViewHolder.updateVotes();
            linkViewHolder.updateSaved();
            linkViewHolder.updateTags(null);
            linkViewHolder.updateTagsForType(null, PageType.COMMENT_WEEK);
            linkViewHolder.bottomDivider.setVisibility(View.VISIBLE);
            linkViewHolder.commentsView.setVisibility(View.VISIBLE);
            linkViewHolder.commentsView.showComment(comment, this.depth);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(this.activity).inflate(R.layout.item_link_layout, viewGroup, false);
        LinkViewHolder linkViewHolder = new LinkViewHolder(inflate);
        // The holder is stored as the root view's tag, so code that only has the view can get back
        // to it.
        inflate.setTag(linkViewHolder);
        return linkViewHolder;
    }

    @Override
    public List getResults() {
        return this.comments;
    }

    @Override
    public void openLink(String trackerSource, Link link) {
        // Tracker source 18 swaps the page label for a fixed string; every other source keeps
        // pageTitle.
        PageTracker.setSource(trackerSource);
        String page = this.pageTitle;
        if (trackerSource.equals("18")) {
            page = "相关阅读";
        }
        link.updateCtTrackerInfo(0, trackerSource, page);
        // A link with a non-blank URL opens through the intent from UserApi.linkIntent, and
        // nothing opens if that intent is null. A link without a URL opens its comment page with
        // isComment false.
        if (StringUtils.isNotBlank(link.getUrl())) {
            EvneNiaApp.currentLink = link;
            Intent linkIntent = UserApi.linkIntent(this.activity, link, page);
            if (linkIntent != null) {
                this.activity.startActivity(linkIntent);
                return;
            }
            return;
        }
        openCommentPage(link, false, page);
    }
}
