/*
 * Binds one Link to a search-result row and routes the row's user actions. bind fills the
 * inherited views (title, topic label, media area, submitter, time, domain) and installs one click
 * listener that dispatches by view id to voting, related-link loading, comments, share, save,
 * image preview, topic and profile screens. Links with a URL open through UserApi.linkIntent, and
 * others open the comment screen; both use startActivityForResult with request code 1 after
 * setting EvneNiaApp.currentLink. Votes, saves and related loading go to the LinkActionListener,
 * so setActionListener must run before those clicks, and setPageType and setAutoPlay before bind,
 * which reads them.
 */
package com.belvinia.evnenia.activity.search.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import app.chat.db.UserSettings;
import app.popup.ButtonPopup;

import callback.ItemActionListener;

import cn.jzvd.JZMediaSystem;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.activity.SectionActivity;
import com.belvinia.evnenia.activity.adapter.GetMoreAdapter;
import com.belvinia.evnenia.activity.adapter.LinkViewHolder;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.ShareMenuDialog;

import app.analytics.EventLogger;
import app.tracker.PageTracker;

import listener.LinkActionListener;

import java.util.Objects;

public class LinkView extends LinkViewHolder{
    private  Activity activity;
    /**
     * Default display taken from the application context once per holder and passed to bindVideo
     * and loadImage.
     */
    private Display display;
    private boolean autoPlay;
    private TypeUtil.PageType pageType;
    /**
     * Created lazily on the first long press inside a MainActivity and reused on later long
     * presses of this holder.
     */
    private ButtonPopup longPressMenu;
    /**
     * Generated once per holder, so every bind of this holder logs and records tracker info with
     * the same source.
     */
    private String trackerSource;
    /**
     * Package-private so the vote animation listeners can call onUp; it is only assigned through
     * setActionListener.
     */
    LinkActionListener actionListener;
    /**
     * Passed to the inherited bind as the item listener. Item clicks cast the item to Link and
     * open it with tracker "18"; the topic and follow callbacks do nothing here.
     */
    ItemActionListener linkListener = new ItemActionListener() {
        @Override
        public void onItemClick(View view, Object item) {
            onLinkClick(view, (Link) item);
        }

        @Override
        public void onTopicClick(Topic topic) {

        }

        @Override
        public void onFollowClick(Topic topic, boolean isUpOrDown) {

        }

        public void onLinkClick(View view, Link link) {
            openLink("18", link);
        }
    };

    /**
     * The activity is kept for intents, resources and toasts, while the display comes from
     * EvneNiaApp.appContext.
     */
    public LinkView(Activity activity, View view) {
        super(view);
        this.activity = activity;
        display = ((WindowManager) EvneNiaApp.appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        trackerSource = PageTracker.newSource();
    }

    /**
     * The link is handed over through EvneNiaApp.currentLink. The intent carries only fromPage and
     * isComment. It is started with request code 1, the same as openLink.
     */
    private void openComments(Link link, boolean isOpenAllComment, String fromPage){
        EvneNiaApp.currentLink = link;
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("fromPage", fromPage);
        intent.putExtra("isComment", isOpenAllComment);
        activity.startActivityForResult(intent, 1);
    }
    /**
     * Sets the global page source and records tracker info on the link before choosing a
     * destination. A non-blank URL goes through UserApi.linkIntent, and a null intent ends the
     * call silently; otherwise the comment screen opens. For tracker "18" the origin becomes
     * "相关阅读", which mapFromPage turns into tag. With any other tracker the origin is tag itself,
     * so a tag of "综合" maps to "搜索".
     */
    private void openLink(String tracker, Link link) {
        PageTracker.setSource(tracker);
        String from = tag;
        if (tracker.equals("18")) {  //相关链接类型
            from = "相关阅读";
        }
        link.updateCtTrackerInfo(0, tracker, from);
        if (StringUtils.isNotBlank(link.getUrl())) {
            // Set before building the intent, the same way openComments hands the link over.
            EvneNiaApp.currentLink = link;
            Intent intent = UserApi.linkIntent(activity, link, mapFromPage(from));
            if(intent == null){
                return;
            }
            activity.startActivityForResult(intent, 1);
        } else {
            openComments(link, false, mapFromPage(from));
        }
    }
    /**
     * Uses the short title from getStitle when it is non-empty, otherwise the full title, and
     * renders it as HTML. The topic label is shown in bold only when the link has a topic name and
     * the page type is neither TOPIC_LINK_SEARCH nor TOPIC_SEARCH. The title's right margin is
     * zero only while imageArea is visible, so this must run after the media area has been shown
     * or hidden.
     */
    private void bindTitle(Link link) {
        titleLabel.setText("");
        String title = TextUtils.isEmpty(link.getStitle()) ? link.getTitle() : link.getStitle();
        titleLabel.setText(Html.fromHtml(title));
        StringUtils.applyTextSizeSetting(activity, titleLabel, false);
        if (!TextUtils.isEmpty(link.getTopicName()) && pageType != TypeUtil.PageType.TOPIC_LINK_SEARCH && pageType != TypeUtil.PageType.TOPIC_SEARCH) {
            topicLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            topicLabel.setVisibility(View.VISIBLE);
            topicLabel.setText(String.format(activity.getResources().getString(R.string.button), link.getTopicName()));
        } else {
            topicLabel.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLabel.getLayoutParams();
        if(imageArea.getVisibility() == View.VISIBLE){
            params.rightMargin = 0;
        }else{
            params.rightMargin = (int)activity.getResources().getDimension(R.dimen.h3_margin_right);
        }
        titleLabel.setLayoutParams(params);
    }

    /**
     * The origins "发布" and "综合" map to "搜索". Any other value, including null or empty, returns the
     * holder's tag rather than the argument. For example, "相关阅读" returns tag.
     */
    public String mapFromPage(String from){
        if(!TextUtils.isEmpty(from) && (from.equals("发布") || from.equals("综合"))){
            return "搜索";
        }

        return tag;
    }

    /**
     * Returns null without touching any view when link is null, and this holder otherwise. The
     * from argument becomes tag, which later clicks and log calls pass through mapFromPage. The
     * click type "10" is set before the inherited bind runs with highlight off and linkListener.
     */
    public LinkView bind(final Link link, final ActivityImageLoader loader, final int position, GetMoreAdapter adapter, final String from) {
        if (link == null) {
            return null;
        }
        tag = from;
        link.setClickType("10");
        boolean highlight = false;
        bind(activity, link, loader, highlight, from, linkListener);
        final boolean isEvneNia = false;
        // Captured once, so every listener created in this bind uses the holder's tracker source.
        final String finalTracker = trackerSource;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ups_label:
                        // The vote proceeds only when checkLoginAndProfile returns false. If the
                        // submitter's jid equals the stored username, a toast is shown instead and
                        // no animation starts.
                        if (!UserApi.checkLoginAndProfile(activity, true)) {
                            if (link.getSubmitted_user().getJid().equals(UserSettings.Companion.getInstanceLazy().getUsername())) {
                                ToastUtils.showActivityToast(activity, R.string.your_ups);
                                return;
                            }
                            // The label stays unclickable until the animation listener re-enables
                            // it at animation end, so a second tap cannot start another vote
                            // during the overlay animation.
                            upsLabel.setClickable(false);
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.vote_overlay);
                            // An already-upvoted link animates the down icon with
                            // UpVoteAnimationListener. Otherwise the up icon animates with
                            // CancelVoteAnimationListener and the up is logged. Both listeners
                            // finish by calling actionListener.onUp.
                            if (link.isHas_uped()) {
                                animation.setAnimationListener(new UpVoteAnimationListener(LinkView.this, link));
                                downIcon.setVisibility(View.VISIBLE);
                                downIcon.startAnimation(animation);
                            } else {
                                animation.setAnimationListener(new CancelVoteAnimationListener(LinkView.this, link));
                                upIcon.setVisibility(View.VISIBLE);
                                upIcon.startAnimation(animation);
                                EventLogger.logUp(mapFromPage(tag), link, finalTracker);
                            }
                        }
                        break;

                    case R.id.button_related:

                        // When related links are already loaded, the button only toggles whether
                        // they are shown. When the list is null or empty, it shows the loading
                        // layout, marks the links as shown and asks the action listener to load
                        // them. The impression event is logged whenever the links end up shown.
                        if (link.getRelatedList() != null && link.getRelatedList().size() != 0) {
                            link.setShowRelated(!link.isShowRelated());
                            updateRelated(link.isShowRelated());
                            relatedPager.setChange(false);
                        } else {
                            relatedLoadingLayout.setVisibility(View.VISIBLE);
                            link.setShowRelated(true);
                            actionListener.onLoadRelated(link);
                            relatedPager.setChange(true);
                        }

                        if (link.isShowRelated()) {
                            EventLogger.logEvent("relatedImpression", "手动展开");
                        }
                        break;
                    case R.id.comment_icon:
                    case R.id.comment_button:
                        // Comment clicks set the page source and tracker info here, because
                        // openComments does neither, unlike openLink.
                        PageTracker.setSource(finalTracker);
                        link.updateCtTrackerInfo(0, finalTracker, mapFromPage(tag));
                        openComments(link, true, mapFromPage(tag));
                        break;
                    case R.id.share_button:
                        EventLogger.logShare(mapFromPage(tag), link, finalTracker);
                        new ShareMenuDialog(activity, link).show();
                        break;
                    // One of these ids comes from the cn.jzvd resource class rather than the app's
                    // R.
                    case cn.jzvd.R.id.list_item:
                    case R.id.container:
                    case R.id.item_cover_image:
                    case R.id.image_area:
                        openLink(finalTracker, link);
                        break;
                    case R.id.image:
                        // Opens the image detail only if either URL is non-empty, preferring
                        // img_url over original_img_url.
                        if (!TextUtils.isEmpty(link.getImg_url()) || !TextUtils.isEmpty(link.getOriginal_img_url())){
                            loader.startImageDetail(thumbnail, TextUtils.isEmpty(link.getImg_url()) ? link.getOriginal_img_url() : link.getImg_url(), from, finalTracker, null, link);
                        }
                        break;
                    case R.id.favorites_button:
                        // When checkLoginAndProfile returns true, the checkbox is reset to the
                        // link's saved state, undoing the toggle the tap made. Otherwise the save
                        // is logged only if the link is not saved yet, and onSave is called either
                        // way.
                        if (UserApi.checkLoginAndProfile(activity, true)) {
                            saveCheckBox.setChecked(link.isHas_saved());
                        } else {
                            if(!link.isHas_saved()){
                                EventLogger.logSave(mapFromPage(tag), link, finalTracker, null);
                            }
                            actionListener.onSave(link);
                        }
                        break;
                    case R.id.section_label:
                    case R.id.topic_label:
                        SectionActivity.startWithTopicId(activity, link.getTopicId(), mapFromPage(tag));
                        break;
                    case R.id.submitter_image:
                    case R.id.title:
                        // The profile opens only when the activity is a BaseActivity, with the
                        // fixed source "feed流".
                        if(activity instanceof BaseActivity){
                            ((BaseActivity) activity).openUserProfile(link.getSubmitted_user(), "feed流");
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        // This single listener instance serves every view below and tells them apart by view id;
        // ids without a case fall to default and do nothing.
        rootLayout.setOnClickListener(clickListener);
        topicLabel.setOnClickListener(clickListener);
        sectionLabel.setOnClickListener(clickListener);
        upsLabel.setOnClickListener(clickListener);
        actionBar.setOnClickListener(clickListener);
        commentCountLabel.setOnClickListener(clickListener);
        saveCheckBox.setOnClickListener(clickListener);
        footerLayout.setOnClickListener(clickListener);
        // The cover view depends on the link, so it is looked up on every bind.
        getCoverViewFor(link).setOnClickListener(clickListener);
        submitterAvatar.setOnClickListener(clickListener);
        timeLabel.setOnClickListener(clickListener);
        submitterName.setOnClickListener(clickListener);
        relatedHeaderLabel.setOnClickListener(clickListener);
        // Player event 0 records tracker info and logs a video click. Event 13 calls
        // footerLayout.performClick, which runs clickListener with the footer's id. All other
        // events are ignored.
        videoPlayer.setJcUserAction((event, screen, objects) -> {
            switch (event){
                case 0:
                    link.updateCtTrackerInfo(0, finalTracker, tag);
                    EventLogger.logVideoEvent("click", link,tag, 0, finalTracker);
                    break;
                case 13:
                    footerLayout.performClick();
                    break;
                default:
                    break;
            }
        });
        // Always returns true, so a long press is consumed even outside MainActivity, where no
        // menu appears. The popup's listener is replaced on each long press, so it copies the
        // title of the link bound at that moment.
        rootLayout.setOnLongClickListener(v -> {
            if (activity instanceof MainActivity) {
                if (longPressMenu == null) {
                    longPressMenu = new ButtonPopup(activity);
                }
                longPressMenu.setListener(() -> {
                    String content = link.getTitle();
                    if (StringUtils.isNotBlank( content )) {
                        // A blank title copies nothing and shows no toast. Any exception from the
                        // clipboard shows the failure toast instead of propagating.
                        try {
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText( content );
                            if (Objects.nonNull( activity )) {
                                ToastUtils.showActivityToast(activity, R.string.setCopy);
                            }
                        } catch (Exception e) {
                            if (Objects.nonNull( activity )) {
                                ToastUtils.showActivityToast(activity, R.string.setCopyFail);
                            }
                        }
                    }
                });
                longPressMenu.showAtAnchor(rootLayout);
            }
            return true;
        });
        // For multigraph links the duration text is replaced by the graphic string, and only in
        // that case is the label forced visible.
        String duration = updateDurationLabel();
        if (link.isMultigraph()) {
            duration = activity.getResources().getString(R.string.graphic);
            durationLabel.setVisibility(View.VISIBLE);
        }
        durationLabel.setText(duration);
        // Show types 4 and 5 take the video path. Other links show the image grid when they have
        // more than one multigraph image. A link of another show type with three images therefore
        // hides imageArea and singleImageArea and shows the grid. Otherwise the single-image path
        // runs, which also prepares the player when video info exists.
        if (link.getShowType() == 4 || link.getShowType() == 5) {
            imageListArea.setVisibility(View.GONE);
            bindVideo(display, isEvneNia, position, duration);
        } else{
            if(link.getMultigraphList() != null && link.getMultigraphList().size() > 1){
                imageListArea.setVisibility(View.VISIBLE);
                imageArea.setVisibility(View.GONE);
                singleImageArea.setVisibility(View.GONE);
                imageList.showImages(link.getMultigraphList());
            } else {
                imageListArea.setVisibility(View.GONE);
                link.setVideoCacheUrl(videoCache);
                if (link.getVideoItemInfo() != null) {
                    videoPlayer.setUp(link.getVideoItemInfo(), 0, JZMediaSystem.class);
                }
                loadImage(autoPlay, display, isEvneNia);
            }
        }

        // Installed on every bind whatever branch ran above. It records tracker info with the
        // holder's trackerSource and previews the link's multigraph list starting at position1.
        imageList.setImageEvent((imageUrl, position1, view) -> {
            String tracker = this.trackerSource;
            link.updateCtTrackerInfo(0, tracker, tag);
            loader.previewClickedImages(link.getMultigraphList(), link.getMultigraphDescList(), position1, mapFromPage(tag), link );
        });
        updateSubmitter();
        bindTitle(link);
        // Receives the page type set through setPageType, which is null if it was never set.
        updateTime(pageType);
        updateDomain();
        return this;
    }
    public void setActionListener(LinkActionListener actionListener) {
        this.actionListener = actionListener;
    }
    /**
     * Read by bindTitle and updateTime during bind, so it only takes effect on the next bind.
     */
    public void setPageType(TypeUtil.PageType pageType) {
        this.pageType = pageType;
    }
    /**
     * Read only on the single-image branch of bind, where it is passed to loadImage.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}
