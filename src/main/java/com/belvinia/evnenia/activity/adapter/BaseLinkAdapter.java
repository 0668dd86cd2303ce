/*
 * Renders a list of Link items in a RecyclerView and turns taps on a row's views into navigation,
 * voting, saving, sharing and related-reading actions. The constructor takes the link list, page
 * title and source type from a LinkPresenter. bindDataViewHolder binds each LinkViewHolder,
 * installs one shared click listener that branches on the tapped view's id, and picks a video,
 * single-cover or image-grid layout from the link's show type and image list. Votes, saves and
 * read marks go back to the presenter. Opening a link or its comments goes through openLink and
 * openComments, which record the channel with PageTracker first.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.db.UserSettings;
import app.analytics.EventLogger;
import app.user.callback.UserItemListener;
import app.popup.ButtonPopup;
import app.tracker.PageTracker;

import cn.jzvd.JZMediaSystem;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.activity.SectionActivity;
import com.belvinia.evnenia.activity.search.BaseResultAdapter;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.mvp.presenter.LinkPresenter;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.SimpleAnimationListener;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.ShareDialog;
import com.belvinia.evnenia.view.ShareMenuDialog;

import java.util.List;
import java.util.Objects;

public class BaseLinkAdapter extends BaseResultAdapter {
    /**
     * Backing list, replaced wholesale by setResults; a null list counts as empty in getDataCount.
     */
    private List links;
    public LinkPresenter presenter;
    public String sourcePage;
    public String channel;
    public Subject subject = null;
    public UserItemListener actionListener;
    /**
     * Created on the first long press in a MainActivity host and reused for later rows.
     */
    private ButtonPopup popupMenu;
    public ActivityImageLoader imageHelper;
    private int selectedIndex = -1;
    private LayoutInflater inflater;

    public BaseLinkAdapter(Activity activity, RecyclerView recyclerView, LinkPresenter presenter) {
        super(activity, recyclerView);
        this.presenter = presenter;
        // setResults is overridable, so a subclass override runs here before sourcePage, channel,
        // imageHelper and inflater are set.
        setResults(presenter.getLinks());
        sourcePage = presenter.getPageTitle();
        channel = presenter.getSourceType();
        imageHelper = new ActivityImageLoader(activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void setResults(List results) {
        links = results;
    }

    /**
     * Hook called at the end of bindDataViewHolder, after all standard binding; empty here so
     * subclasses can add per-row work.
     */
    public void onBindLinkHolder(RecyclerView.ViewHolder holder, Link link, int position) {
    }

    /**
     * Returns the adapter-wide channel for any link; every tracker and navigation call in this
     * class reads the channel through this method, so an override changes all of them.
     */
    public String getChannel(Link link) {
        return channel;
    }

    /**
     * Returns null when the position is at or past the end: with 3 links, position 2 gives the
     * third link, while position 3 tests 3 >= 4, which is false, so it gives null.
     */
    public Link getLink(int postion) {
        if (getDataCount() >= (postion + 1)) {
            return (Link) links.get(postion);
        } else {
            return null;
        }
    }

    public String getSourcePage(Link link) {
        return sourcePage;
    }

    /**
     * The link is handed to CommentActivity through the static EvneNiaApp.currentLink, which is set
     * before the activity starts. Only the source page and the comment flag travel as extras.
     */
    public void openComments(Link link, boolean sendCommentEvent, String sectionId) {
        // The channel is registered with PageTracker before the activity starts, and sectionId
        // travels as the fromPage extra.
        PageTracker.setSource(getChannel(link));
        EvneNiaApp.currentLink = link;
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("fromPage", sectionId);
        intent.putExtra("isComment", sendCommentEvent);
        activity.startActivity(intent);
    }

    public void setActionListener(UserItemListener itemListener) {
        actionListener = itemListener;
    }

    @Override
    public int getDataCount() {
        return links == null ? 0 : links.size();
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position with no link leaves the holder unbound.
        Link link = getLink(position);
        if (link == null) {
            return;
        }
        LinkViewHolder linkHolder = (LinkViewHolder) holder;
        linkHolder.bind(activity, link, imageHelper, false, getSourcePage(link), linkClickListener);
        // One listener serves every clickable view of the row and branches on the view id. It
        // captures this bind's link, position and linkHolder, so a recycled holder gets a new
        // listener on each bind.
        View.OnClickListener linkClickListener = (view) -> {
            switch (view.getId()) {
                case R.id.ivCommentNum:
                case R.id.ivComment:
                    PageTracker.setSource(getChannel(link));
                    // Before comments open, the link stores the subject id (0 when there is no
                    // subject), the channel and the source page.
                    link.updateCtTrackerInfo(subject != null ? subject.getId() : 0, getChannel(link), getSourcePage(link));
                    openComments(link, true, getSourcePage(link));
                    break;
                case R.id.submitter_head_image:
                case R.id.tvSubmitterNick: {
                    // Profiles open only when the host is a BaseActivity; other hosts ignore the
                    // tap.
                    Activity activity = this.activity;
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).openUserProfile(link.getSubmitted_user(), "feed流");
                    }
                    break;
                }
                case R.id.rl_recommender_hint: {
                    Activity activity = this.activity;
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).openUserProfile(link.getRecommender(), "feed流");
                    }
                    break;
                }
                case R.id.linkFooter:
                case R.id.row:
                case R.id.list_item:
                case R.id.tvLinkCreatedTime:
                    openLink(getChannel(link), link);
                    break;
                // tvSection skips an empty section id, while tvTopic below passes the id without a
                // check.
                case R.id.tvSection:
                    if (!TextUtils.isEmpty(link.getSectionId())) {
                        SectionActivity.startWithTopicId(activity, link.getSectionId(), "feed流");
                    }
                    break;
                case R.id.tvTopic:
                    SectionActivity.startWithTopicId(activity, link.getSectionId(), "feed流");
                    break;
                case R.id.im_item_image:
                    // At least one of the two URLs must be non-empty; img_url is preferred, and
                    // the original URL is used when img_url is empty.
                    if (TextUtils.isEmpty(link.getImg_url()) && TextUtils.isEmpty(link.getOriginal_img_url())) {
                        break;
                    }
                    link.updateCtTrackerInfo(subject != null ? subject.getId() : 0, getChannel(link), getSourcePage(link));
                    imageHelper.startImageDetail(linkHolder.coverImage, TextUtils.isEmpty(link.getImg_url()) ? link.getOriginal_img_url() : link.getImg_url(), getSourcePage(link), getChannel(link), subject, link);
                    break;
                case R.id.iv_up:
                    // When UserApi.checkLogin returns true, the tap ends here and no vote is made.
                    if (UserApi.checkLogin(activity)) {
                        break;
                    }
                    // Voting on one's own link shows a toast and stops; the submitter's jid is
                    // compared with the stored username.
                    if (link.getSubmitted_user().getJid().equals(UserSettings.Companion.getInstanceLazy().getUsername())) {
                        ToastUtils.showActivityToast(activity, R.string.cannot_up_yourself);
                        return;
                    }
                    // The vote button stays unclickable until the animation ends, so repeated taps
                    // cannot start several changes; the end listener re-enables it and only then
                    // tells the presenter.
                    linkHolder.upsLabel.setClickable(false);
                    final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_animation);
                    // An already-voted link animates the down icon and is unvoted. Otherwise the
                    // up icon animates, the vote is set, and the up event is logged right away.
                    if (link.isHas_uped()) {
                        animation.setAnimationListener(new SimpleAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                linkHolder.downIcon.setVisibility(View.GONE);
                                //更新赞按钮点击事件
                                linkHolder.upsLabel.setClickable(true);
                                presenter.setLinkUp(link, false);
                            }
                        });
                        linkHolder.downIcon.setVisibility(View.VISIBLE);
                        linkHolder.downIcon.startAnimation(animation);
                    } else {
                        animation.setAnimationListener(new SimpleAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                linkHolder.upIcon.setVisibility(View.GONE);
                                //更新赞按钮点击事件
                                linkHolder.upsLabel.setClickable(true);
                                presenter.setLinkUp(link, true);
                            }
                        });
                        linkHolder.upIcon.setVisibility(View.VISIBLE);
                        linkHolder.upIcon.startAnimation(animation);
                        EventLogger.logUp(getSourcePage(link), link, getChannel(link));
                    }
                    break;
                case R.id.ivSave:
                    // When checkLogin returns true, the checkbox is reset to the link's saved
                    // state, which reverts the check change the tap made.
                    if (UserApi.checkLogin(activity)) {
                        linkHolder.saveCheckBox.setChecked(link.isHas_saved());
                        return;
                    }

                    //收藏的动作事件
                    if (!link.isHas_saved()) {
                        // The state is read before toggleSaveLink flips it, so only a change from
                        // unsaved to saved is logged.
                        EventLogger.logSave(getSourcePage(link), link, getChannel(link), subject);
                    }
                    presenter.toggleSaveLink(link);
                    break;
                case R.id.ivShare:
                    EventLogger.logShare(getSourcePage(link), link, getChannel(link));
                    // With no presenter or no special page, the plain share dialog is used.
                    // Otherwise the dialog also gets the view type and callbacks that pass top,
                    // hide and user actions to actionListener with this row's position.
                    ShareMenuDialog dialog = (presenter == null || !presenter.getHasSpecialPage()) ? new ShareMenuDialog(activity, getLink(position)) :
                            new ShareMenuDialog(activity, getLink(position),
                                    presenter.getLinkViewType(getLink(position)),
                                    new ShareDialog.ShareCallback() {
                                        @Override
                                        public void onTopClick() {
                                            actionListener.onPositionRemoved(position);
                                        }

                                        @Override
                                        public void onHideClick() {
                                            actionListener.onPositionSelected(position);
                                        }

                                        @Override
                                        public void onUserClick() {
                                            actionListener.onUserAction(link.getSubmitted_user(), position);
                                        }
                                    });
                    dialog.show();
                    break;
                case R.id.tvRelatedLabel:
                    // The first expand with no related list shows the loading layout, asks the
                    // presenter to mark the link read and load its related links, and flags the
                    // pager as changed. When a list already exists, the tap just toggles its
                    // visibility.
                    if (link.getRelatedList() == null || link.getRelatedList().size() == 0) {
                        linkHolder.relatedLoadingLayout.setVisibility(View.VISIBLE);
                        link.setShowRelated(true);
                        presenter.markLinkRead(link);
                        linkHolder.relatedPager.setChange(true);
                    } else {
                        link.setShowRelated(!link.isShowRelated());
                        linkHolder.updateRelated(link.isShowRelated());
                        linkHolder.relatedPager.setChange(false);
                    }

                    //相关阅读展开的动作事件
                    if (link.isShowRelated()) {
                        // The impression event fires only when the tap leaves the related list
                        // shown.
                        EventLogger.logEvent("relatedImpression", "手动展开");
                    }
                    break;

                default:
            }

        };
        // Special pages use a different share icon.
        if (presenter != null && presenter.getHasSpecialPage()) {
            linkHolder.shareIcon.setImageResource(R.drawable.share_sepcial_icon);
        }
        // Each of these views gets the same listener, and the switch above routes each tap by view
        // id.
        linkHolder.upsLabel.setOnClickListener(linkClickListener);
        linkHolder.relatedHeaderLabel.setOnClickListener(linkClickListener);
        linkHolder.actionBar.setOnClickListener(linkClickListener);
        linkHolder.commentCountLabel.setOnClickListener(linkClickListener);
        linkHolder.saveCheckBox.setOnClickListener(linkClickListener);
        linkHolder.shareIcon.setOnClickListener(linkClickListener);
        linkHolder.footerLayout.setOnClickListener(linkClickListener);
        linkHolder.topicLabel.setOnClickListener(linkClickListener);
        linkHolder.rootLayout.setOnClickListener(linkClickListener);
        linkHolder.getCoverViewFor(link).setOnClickListener(linkClickListener);
        linkHolder.submitterAvatar.setOnClickListener(linkClickListener);
        linkHolder.timeLabel.setOnClickListener(linkClickListener);
        linkHolder.submitterName.setOnClickListener(linkClickListener);
        linkHolder.sectionLabel.setOnClickListener(linkClickListener);
        linkHolder.recommenderLayout.setOnClickListener(linkClickListener);

        // Type 0 logs a video click, and type 13 repeats a footer click, which the listener sends
        // to openLink.
        linkHolder.videoPlayer.setJcUserAction((type, screen, objects) -> {
            switch (type) {
                case 0:
                    EventLogger.logVideoAction("click", link, getSourcePage(link), subject == null ? 0 : subject.getId(), getChannel(link));
                    break;
                case 13:
                    linkHolder.footerLayout.performClick();
                    break;
                default:
                    break;

            }
        });
        // A long press is always consumed, but only a MainActivity host shows the popup. Its
        // action copies a non-blank title to the clipboard and shows a success or failure toast.
        linkHolder.rootLayout.setOnLongClickListener(view -> {
            if (activity instanceof MainActivity) {
                if (popupMenu == null) {
                    popupMenu = new ButtonPopup(activity);
                }
                popupMenu.setListener(() -> {
                    String title = link.getTitle();
                    if (StringUtils.isNotBlank(title)) {
                        ClipboardManager cmb = null;
                        // Any exception from the clipboard service shows the failure toast instead
                        // of propagating.
                        try {
                            cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(title);
                            if (Objects.nonNull(activity)) {
                                ToastUtils.showActivityToast(activity, R.string.copy_link_title_success);
                            }
                        } catch (Exception e) {
                            if (Objects.nonNull(activity)) {
                                ToastUtils.showActivityToast(activity, R.string.copy_link_title_fail);
                            }

                        }
                    }
                });
                popupMenu.showAtAnchor(linkHolder.rootLayout);
            }
            return true;
        });
        String durationLabelText = linkHolder.updateDurationLabel();
        linkHolder.setLink(link);
        // Show types 4 and 5 bind the video layout. A missing or single-entry image list, or show
        // type 1 with bind image info, takes the single-cover path. Otherwise the grid is used:
        // for example, three images with show type 2.
        if (link.getShowType() == 4 || link.getShowType() == 5) {
            linkHolder.imageListArea.setVisibility(View.GONE);
            linkHolder.bindVideo(display, showFooter, position, durationLabelText);
        } else if (link.getMultigraphList() == null || link.getMultigraphList().size() <= 1 || (link.getShowType() == 1 && link.getBindImageInfo() != null)) {
            linkHolder.imageListArea.setVisibility(View.GONE);
            link.setVideoCacheUrl(app);
            if (link.getVideoItemInfo() != null) {
                linkHolder.videoPlayer.setUp(link.getVideoItemInfo(), 0, JZMediaSystem.class);
            }
            linkHolder.loadImage(showFooter, display, false);
        } else {
            linkHolder.imageListArea.setVisibility(View.VISIBLE);
            linkHolder.imageArea.setVisibility(View.GONE);
            linkHolder.singleImageArea.setVisibility(View.GONE);
            // The tag holds the list last shown in this recycled view, so showImages runs only
            // when the new list is not equal to it.
            if (linkHolder.imageList.getTag() == null ||
                    !linkHolder.imageList.getTag().equals(link.getMultigraphList())) {
                linkHolder.imageList.showImages(link.getMultigraphList());
                linkHolder.imageList.setTag(link.getMultigraphList());
            }
        }
        // A grid tap tags the link with subject, channel and source page, then opens the preview
        // at the tapped index.
        linkHolder.imageList.setImageEvent((images, index, view) -> {
            link.updateCtTrackerInfo(subject == null ? 0 : subject.getId(), getChannel(link), getSourcePage(link));
            imageHelper.previewClickedImages(link.getMultigraphList(), link.getMultigraphDescList(), index, getSourcePage(link), link);
        });

        linkHolder.updateTags(subject);
        linkHolder.updateTitle();
        linkHolder.updateDomain();
        linkHolder.updateSubmitter();
        linkHolder.updateTimeWithSubject(channel, presenter.getSubject());
        // Hands the subclass hook a fresh lookup of the same position.
        onBindLinkHolder(holder, getLink(position), position);

    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        LinkViewHolder baseLinkViewHolder;
        // Every row uses one layout, whatever the viewType.
        View linkLayout = inflater.inflate(R.layout.small_link_list_item, parent, false);

        baseLinkViewHolder = new LinkViewHolder(linkLayout);
        linkLayout.setTag(baseLinkViewHolder);

        return baseLinkViewHolder;
    }

    @Override
    public long getItemId(int position) {
        Link link = getLink(position);
        // The link id serves as the item id, with 0 for a position that has no link.
        return link != null ? link.getId() : 0;
    }

    @Override
    public List getResults() {
        return links;
    }

    @Override
    public void openLink(String channel, Link link) {
        PageTracker.setSource(channel);
        String sourcePage = getSourcePage(link);
        // Channel must be non-null. Channel "18" replaces the source page with a fixed label, both
        // for tracking and for the screen that opens.
        if (channel.equals("18")) {
            sourcePage = "相关阅读";
        }
        link.updateCtTrackerInfo(subject == null ? 0 : subject.getId(), channel, sourcePage);
        // A link with a URL opens through UserApi.linkIntent, and nothing opens if that returns
        // null. A blank URL opens the comment screen instead, with the comment flag false.
        if (StringUtils.isNotBlank(link.getUrl())) {
            EvneNiaApp.currentLink = link;
            Intent intent = UserApi.linkIntent(activity, link, sourcePage);
            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
        } else {
            openComments(link, false, sourcePage);
        }
    }


}
