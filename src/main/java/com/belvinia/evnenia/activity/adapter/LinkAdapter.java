/*
 * Drives a RecyclerView list of Link items: it inflates one row layout per item, fills it through
 * LinkViewHolder and wires every tap, long press and video event on the row to one dispatcher.
 * User actions go to LinkPresenter for votes, saves, read marks and related lists, to LinkApi2 for
 * login checks and link intents, and to EventLogger for analytics. The page type that tags those
 * events is resolved lazily by getPageType from clickType, which setSubjectAndArea may set
 * beforehand. Items arrive through setItems and are read back by position through getItem, which
 * returns null past the end.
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
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.JCUserAction;
import com.belvinia.evnenia.R;

import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.activity.SectionActivity;
import com.belvinia.evnenia.activity.search.BaseResultAdapter;
import com.belvinia.evnenia.analytics.evnenia.AnalyticsEvent;
import com.belvinia.evnenia.api.LinkApi2;
import com.belvinia.evnenia.entity.AreaInfo;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import app.logging.Logger;
import com.belvinia.evnenia.mvp.presenter.LinkPresenter;
import app.analytics.EventLogger;
import com.belvinia.evnenia.util.ImageViewer;
import com.belvinia.evnenia.util.SimpleAnimationListener;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.LinkActionDialog;
import com.belvinia.evnenia.view.img.ImageListView;
import com.belvinia.evnenia.view.popup.ItemActionMenu;

import java.util.ArrayList;
import java.util.List;

public class LinkAdapter extends BaseResultAdapter {

    /**
     * Starts empty, but setItems swaps in the caller's list itself, which may be null, so readers
     * go through getDataCount and getItem.
     */
    private List<Link> links = new ArrayList<>();
    /**
     * Set by setSubjectAndArea and passed to click and save analytics events and to each holder;
     * null until then.
     */
    private Subject subject = null;
    private LinkApi2 linkApi;
    private LinkPresenter presenter;
    private ImageViewer imageViewer;
    /**
     * 默认clickType为0
     */
    private String clickType;
    /**
     * Created on the first long press inside a MainActivity and reused afterwards, with its
     * listener replaced on each press.
     */
    private ItemActionMenu actionMenu;

    private LayoutInflater inflater;

    /**
     * Each adapter builds its own LinkApi2 and ImageViewer around the activity and caches the
     * inflater that createItemViewHolder uses.
     */
    public LinkAdapter(Activity activity, RecyclerView recyclerView, LinkPresenter presenter) {
        super(activity, recyclerView);
        this.presenter = presenter;
        linkApi = new LinkApi2(activity);
        imageViewer = new ImageViewer(activity);

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The intent carries only an optional title extra, so the link itself is handed over through
     * the static EvneNiaApp.currentLink, which is set before the activity starts.
     */
    private void openComments(Link link, boolean isTitle) {
        EvneNiaApp.currentLink = link;
        Intent intent = new Intent(activity, CommentActivity.class);
        if (isTitle) {
            intent.putExtra("title", activity.getResources().getString(2131623980));
        }
        activity.startActivity(intent);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the holder is also
        // stored as the row's tag.
        View listItem = inflater.inflate(R.layout.small_link_list_item, parent, false);
        LinkViewHolder viewHolder = new LinkViewHolder(listItem);
        listItem.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    protected void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Link link = getItem(position);
        // getItem returns null for a position at or past the data count, and such a row is left
        // unbound.
        if (link == null) {
            return;
        }

        final LinkViewHolder viewHolder = (LinkViewHolder) holder;

        // The page type is stamped onto the link before binding, and the end of this method reads
        // it back: "1" selects the SUBJECT page type, anything else selects OTHER.
        link.setClickType(getPageType());

        viewHolder.bind(activity, link, imageViewer, false, showImage);

        // One listener instance serves every clickable view of the row and dispatches on the view
        // id, capturing the link and holder of this bind.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switch (v.getId()) {
                    case R.id.tvTitle:
                    case R.id.layoutListItem:
                    case R.id.list_item:
                    case R.id.rlFooter:
                        openLink(getPageType(), link);
                        break;
                    case R.id.tvSection:
                        SectionActivity.start(activity, link.getSectionId());
                        break;
                    case R.id.iv_up:
                        // Voting needs a login; when needLogin reports that one is required, no
                        // vote is sent.
                        if (LinkApi2.needLogin(activity)) {
                            return;
                        }
                        // A user cannot vote on their own submission: a matching submitter jid
                        // gets a toast and no vote.
                        if (link.getSubmitted_user().getJid().equals(LinkApi2.getUserJid(activity))) {
                            ToastUtils.show(activity, 2131624503);
                            return;
                        }

                        // The button stays disabled until the animation ends, and the vote request
                        // is sent only in onAnimationEnd, so rapid taps cannot queue several
                        // votes.
                        viewHolder.upButton.setClickable(false);
                        Animation animation = android.view.animation.AnimationUtils.loadAnimation(activity, R.anim.up_animation);
                        String contentId = "";
                        String contentType = "";
                        // An already upvoted link plays the up animation and sends vote(false) to
                        // withdraw the vote; otherwise the down view animates, an up event is
                        // reported and vote(true) is sent.
                        if (link.isHas_uped()) {
                            animation.setAnimationListener(new SimpleAnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    //动画结束后从新设置up按钮的状态
                                    viewHolder.upAnimView.setVisibility(View.GONE);
                                    viewHolder.upButton.setClickable(true);
                                    presenter.vote(link, false);
                                }
                            });
                            viewHolder.upAnimView.setVisibility(View.VISIBLE);
                            viewHolder.upAnimView.startAnimation(animation);
                            contentId = "" + link.getId();
                        } else {
                            animation.setAnimationListener(new SimpleAnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    viewHolder.downAnimView.setVisibility(View.GONE);
                                    viewHolder.upButton.setClickable(true);
                                    presenter.vote(link, true);
                                }
                            });
                            viewHolder.downAnimView.setVisibility(View.VISIBLE);
                            viewHolder.downAnimView.startAnimation(animation);
                            EventLogger.report(
                                    new AnalyticsEvent()
                                            .buildUpEvent(link, getPageType()));
                            contentId = "" + link.getId();
                        }
                        // contentType is not reassigned in either branch, so this report carries
                        // an empty type string and the link id as text.
                        EventLogger.reportAction(contentType, "", contentId);
                        break;
                    // Tapping the avatar or the nickname opens the submitter's page, but only when
                    // the host is a BaseActivity; otherwise the tap does nothing.
                    case R.id.submitter_head_image: {
                        // 跳转到个人中心页面
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).openUserPage(link.getSubmitted_user());
                        }
                    }
                    break;
                    case R.id.tvSubmitterNick: {
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).openUserPage(link.getSubmitted_user());
                        }
                    }
                    break;
                    case R.id.ivComment:
                    case R.id.ivCommentNum:
                        // The page type is pushed to linkApi before the click event is reported.
                        // Comments then open with the title extra, and the link is marked read.
                        linkApi.setPageType(getPageType());
                        EventLogger.report(new AnalyticsEvent().buildClickEvent(link, subject, getPageType()));
                        openComments(link, true);
                        presenter.markRead(link.getId());
                        break;
                    case R.id.im_item_image:
                        // The image opens only when some url exists, with img_url preferred; for
                        // example, an empty img_url and a set original_img_url opens the original.
                        if (TextUtils.isEmpty(link.getImg_url())
                                && TextUtils.isEmpty(link.getOriginal_img_url())) {
                            break;
                        }
                        imageViewer.showImage(viewHolder.imageView,
                                TextUtils.isEmpty(link.getImg_url()) ? link.getOriginal_img_url() : link.getImg_url());
                        break;
                    case R.id.ivShare:
                        // position is the value captured at bind time, so the dialog gets whatever
                        // item sits at that index when the tap happens.
                        LinkActionDialog linkActionDialog = new LinkActionDialog(activity, getItem(position));
                        linkActionDialog.setPageType(getPageType());
                        linkActionDialog.show();
                        break;
                    case R.id.ivSave:
                        // Without a login the checkbox, already toggled by the tap, is reset to
                        // the link's saved state so the view matches the data.
                        if (LinkApi2.needLogin(activity)) {
                            viewHolder.saveCheck.setChecked(link.isHas_saved());
                            return;
                        }
                        presenter.toggleSave(link);

                        // The save event is reported when has_saved reads false after toggleSave
                        // returns; the link is passed to EvneNiaApp.syncLink in either case.
                        if (!link.isHas_saved()) {
                            EventLogger.report(
                                    new AnalyticsEvent().buildSaveEvent(link, subject, getPageType()));
                        }
                        EvneNiaApp.syncLink(link);
                        break;
                    case R.id.tvRelatedLabel:
                        // With no related items yet, the section is shown, loading is requested
                        // from the presenter and the arrow flips; once items exist, each tap only
                        // toggles visibility.
                        if (link.getRelatedList() == null || link.getRelatedList().size() == 0) {
                            viewHolder.relatedView.setVisibility(View.VISIBLE);
                            link.setShowRelated(true);
                            presenter.loadRelated(link);
                            viewHolder.relatedArrow.setChange(true);
                        } else {
                            link.setShowRelated(!link.isShowRelated());
                            viewHolder.showRelated(link.isShowRelated());
                            viewHolder.relatedArrow.setChange(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        viewHolder.titleView.setOnClickListener(onClickListener);
        viewHolder.upButton.setOnClickListener(onClickListener);
        viewHolder.commentButton.setOnClickListener(onClickListener);
        viewHolder.shareButton.setOnClickListener(onClickListener);
        viewHolder.saveCheck.setOnClickListener(onClickListener);
        viewHolder.hideButton.setOnClickListener(onClickListener);
        viewHolder.authorView.setOnClickListener(onClickListener);
        viewHolder.contentView.setOnClickListener(onClickListener);
        // getLinkView chooses the target view from the link, so which view receives the listener
        // depends on the bound item.
        viewHolder.getLinkView(link).setOnClickListener(onClickListener);
        viewHolder.tagView.setOnClickListener(onClickListener);
        viewHolder.reportView.setOnClickListener(onClickListener);
        viewHolder.bottomView.setOnClickListener(onClickListener);

        // Player callbacks: type 0 only logs the video info, and type 13 routes through
        // hideButton's click, so closing the player takes the same path as tapping hide.
        viewHolder.videoPlayer.setJcUserAction(new JCUserAction() {
            @Override
            public void onEvent(int type, int cid, Object... objects) {
                switch (type) {
                    case 0:  //列表里点击播放
                        if (link.getVideoItemInfo() != null) {
                            Logger.d("videoPlayerInfo", "click play:" + link.getVideoItemInfo().toString());
                        }
                        break;
                    // 关闭按钮
                    case 13:
                        viewHolder.hideButton.performClick();
                        break;
                }
            }
        });

        // The long press always returns true and so consumes the event, but the copy menu appears
        // only inside MainActivity.
        viewHolder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (activity instanceof MainActivity) {
                    if (actionMenu == null) {
                        actionMenu = new ItemActionMenu(activity);
                    }
                    // The listener is replaced on every press so that onCopy copies the title of
                    // the link bound now, not one from an earlier press.
                    actionMenu.setListener(new ItemActionMenu.ItemActionMenuListener() {
                        @Override
                        public void onCopy() {
                            String text = link.getTitle();
                            if (StringUtils.isNotEmpty(text)) {
                                try {
                                    // Any exception while reaching the clipboard is caught and
                                    // shown as a failure toast instead of propagating.
                                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboardManager.setText(text);
                                    if (activity instanceof Activity) {
                                        ToastUtils.show(activity, 2131624568);
                                    }
                                } catch (Exception e) {
                                    if (activity instanceof Activity) {
                                        ToastUtils.show(activity, 2131624569);
                                    }
                                }
                            }
                        }
                    });
                    actionMenu.show(viewHolder.contentView);
                }
                return true;
            }
        });

        // The holder's current video id is read before setupPlayer(link) runs and is then handed
        // to setupFrontVideo.
        String videoId = viewHolder.getVideoId();
        //设置Player数据详细信息
        viewHolder.setupPlayer(link);
        // The media layout is chosen in order. MP4_FRONT or GIF_FRONT use the front video. A
        // multigraph list of 2 to 6 images uses the grid, unless show type 1 comes with bind image
        // info. Anything else, for example 1 or 7 images, goes to the video player with the cache
        // url.
        if (link.getShowType() == Link.MP4_FRONT || link.getShowType() == Link.GIF_FRONT) {
            viewHolder.multiImageContainer.setVisibility(View.GONE);
            viewHolder.setupFrontVideo(viewMode, autoPlay, position, videoId);
        } else if (link.getMultigraphList() != null && link.getMultigraphList().size() > 1
                && (link.getMultigraphList().size() < 7)
                && !(link.getShowType() == 1 && link.getBindImageInfo() != null)) {
            viewHolder.multiImageContainer.setVisibility(View.VISIBLE);
            viewHolder.singleImageView.setVisibility(View.GONE);
            viewHolder.videoContainer.setVisibility(View.GONE);
            // The list shown last is kept as the view's tag, so rebinding with an equal list skips
            // reloading the images.
            if (viewHolder.multiImageView.getTag() == null
                    || !viewHolder.multiImageView.getTag()
                    .equals(link.getMultigraphList())) {
                viewHolder.multiImageView
                        .setImages(link.getMultigraphList());
                viewHolder.multiImageView.setTag(link.getMultigraphList());
            }
        } else {
            //设置视频播放的缓存地址
            viewHolder.multiImageContainer.setVisibility(View.GONE);
            link.setVideoCacheUrl(videoCacheUrl);
            viewHolder.videoPlayer.setUp(link.getVideoItemInfo(), 0, JZMediaSystem.class);
            viewHolder.setupVideo(autoPlay, viewMode, false);
        }


        // Tapping a grid image marks the link read, reports a click and opens the full image list
        // at the tapped index.
        viewHolder.multiImageView.setImageEvent(new ImageListView.ImageEventListener() {
            @Override
            public void onImageClick(String url, int index, ImageView imageView) {
                presenter.markRead(link.getId());
                EventLogger.report(new AnalyticsEvent().buildClickEvent(link, subject, getPageType()));
                imageViewer.showImages(link.getMultigraphList(), index);
            }
        });

        // The subject is handed over before the header, body and footer are refreshed, so they can
        // use it.
        viewHolder.setSubject(subject);
        viewHolder.refreshHeader();
        viewHolder.refreshBody();
        viewHolder.refreshFooter();

        viewHolder.setPageType(link.getClickType().equals("1") ? TypeUtil.PageType.SUBJECT : TypeUtil.PageType.OTHER);
    }

    /**
     * Precedence: a non-null areaInfo sets clickType to an empty string, then a non-empty
     * clickType argument applies, then the subject's own click type. With none of these, clickType
     * keeps its earlier value. The subject is stored in every case.
     */
    public void setSubjectAndArea(Subject subject, AreaInfo areaInfo, String clickType) {
        this.subject = subject;
        if (areaInfo != null) {
            this.clickType = "";
        } else if (!TextUtils.isEmpty(clickType)) {
            this.clickType = clickType;
        } else if (subject != null) {
            this.clickType = subject.getClickType();
        } else {
            return;
        }
    }

    @Override
    public void openLink(String pageType, Link link) {
        // The page type and the click event are recorded first, whichever path follows.
        linkApi.setPageType(pageType);
        EventLogger.report(
                new AnalyticsEvent().buildClickEvent(link, subject, pageType));
        // A link with a url opens through the intent that LinkApi2 builds; if no intent comes
        // back, the method returns early and the link is not marked read. A link without a url is
        // cached and shown as comments without a title.
        if (StringUtils.isNotEmpty(link.getUrl())) {
            EvneNiaApp.currentLink = link;
            Intent intent = LinkApi2.buildLinkIntent(activity, link);
            if (intent != null) {
                activity.startActivity(intent);
            } else {
                return;
            }
        } else {
            EvneNiaApp.cacheLink(link);
            openComments(link, false);
        }
        presenter.markRead(link.getId());
    }

    @Override
    public void setItems(List items) {
        this.links = items;
    }

    @Override
    public int getDataCount() {
        // A null list counts as empty.
        if (links == null) {
            return 0;
        } else {
            return links.size();
        }
    }

    public Link getItem(int position) {
        // Bounds check: with 5 items, position 4 passes because 5 >= 5, while position 5 returns
        // null.
        if (getDataCount() >= position + 1) {
            return links.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        Link link = getItem(position);
        // Rows without an item report id 0.
        return link != null ? link.getId() : 0;
    }

    @Override
    public List getItems() {
        return links;
    }

    /**
     * @return 类型值
     */
    public String getPageType() {
        // clickType is filled only while it is null: the first non-empty value from linkApi wins,
        // otherwise it falls back to "0". Once set, the value stays, so later linkApi values are
        // ignored unless setSubjectAndArea changes it.
        String newClickType = linkApi.getPageType(activity);
        if (clickType == null && !TextUtils.isEmpty(newClickType)) {
            clickType = newClickType;
        }
        if (clickType == null) {
            clickType = "0";
        }
        return clickType;
    }
}
