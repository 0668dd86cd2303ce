/*
 * Binds Link entries from MyActionPresenter into RecyclerView rows, and sends every tap on a row
 * through one click listener that tells views apart by id. Save, up and related-content taps go
 * back to the presenter. Taps on images, comments, topics, avatars and the row itself open other
 * screens through the image loader, BaseActivity, SectionActivity, CommentActivity or a link
 * intent. The MyActionPresenter.Type given to setType decides whether the save checkbox shows,
 * whether avatars open profiles and whether FAVORITES rows with action 2 collapse. Analytics go to
 * EventLogger and to each link's tracker info, using the fixed source and the search keyword as
 * page.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.SectionActivity;
import com.belvinia.evnenia.activity.search.BaseResultAdapter;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.mvp.presenter.MyActionPresenter;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.ShareMenuDialog;

import app.chat.db.UserSettings;
import app.analytics.EventLogger;
import app.tracker.PageTracker;

import java.util.ArrayList;
import java.util.List;

public class ActionLinkAdapter extends BaseResultAdapter {

    // 用于CT埋点的来源标识
    private String trackerSource;
    /**
     * The page name for tracker and analytics events is the presenter's search keyword. It is read
     * once in the constructor, so the keyword in force at construction is used for the adapter's
     * whole life.
     */
    private String trackerPage;
    private LayoutInflater inflater;
    private List links = new ArrayList();
    MyActionPresenter presenter;
    /**
     * Stays null until setType is called. A null type counts as not PUBLISH for avatar taps, and
     * as not FAVORITES for the collapsed layout and the save checkbox.
     */
    private MyActionPresenter.Type type;

    public ActionLinkAdapter(Activity activity, RecyclerView listView, MyActionPresenter presenter) {
        super(activity, listView);

        this.presenter = presenter;
        trackerPage = presenter.getSearchKeyword();
        api = new UserApi(activity);
        trackerSource = "11";

        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void setResults(List results) {
        // The list is kept by reference, not copied, so later changes to it show up in getLink and
        // getDataCount. This override itself triggers no refresh of the view.
        links = results;
    }

    public Link getLink(int index) {
        // Returns null for an index at or past the end. For example, with 3 links, index 3 fails 3
        // >= 4 and gives null, which bindDataViewHolder treats as a row to skip.
        if (getDataCount() >= index + 1) {
            return (Link) links.get(index);
        }
        return null;
    }

    public void setType(MyActionPresenter.Type type) {
        this.type = type;
    }

    @Override
    public int getDataCount() {
        // A null list counts as empty, because setResults may store null.
        return links == null ? 0 : links.size();
    }

    @Override
    protected void bindDataViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final Link link = getLink(position);
        if (link == null) {
            return;
        }

        final LinkViewHolder holder = (LinkViewHolder) viewHolder;
        holder.bind(activity, link, imageLoader, true, trackerPage, linkClickListener);

        // One listener instance is attached to twelve child views below. Each branch keys on the
        // view id, so a view whose id matches no branch does nothing.
        View.OnClickListener listener = v -> {
            if (v.getId() == R.id.im_item_image) {
                // Either URL is enough to open the detail view. img_url wins when set, and
                // original_img_url is used only when img_url is empty.
                if (!TextUtils.isEmpty(link.getImg_url()) || !TextUtils.isEmpty(link.getOriginal_img_url())) {
                    link.updateCtTrackerInfo(0, trackerSource, trackerPage);
                    imageLoader.startImageDetail(holder.thumbnail, TextUtils.isEmpty(link.getImg_url()) ? link.getOriginal_img_url() : link.getImg_url(), trackerPage, trackerSource, null, link);
                }
            } else if (v.getId() == R.id.submitter_head_image) {
                // Profiles open for any type except PUBLISH, including null, and only when the
                // host activity is a BaseActivity.
                if (type == null || type != MyActionPresenter.Type.PUBLISH) {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).openUserProfile(link.getSubmitted_user(), "feed流");
                    }
                }
            } else if (v.getId() == R.id.ivCommentNum || v.getId() == R.id.rlFooter) {
                link.updateCtTrackerInfo(0, trackerSource, trackerPage);
                openComment(link, true, trackerPage);
            } else if (v.getId() == R.id.layoutListItem) {
                openLink(trackerSource, link);
            } else if (v.getId() == R.id.ivSave) {
                // The save toggle runs only when checkLogin returns false. A save is logged only
                // on the unsaved-to-saved step, before the toggle. When checkLogin returns true,
                // the checkbox is set back to the link's saved state.
                if (!UserApi.checkLogin(activity)) {
                    if (!link.isHas_saved()) {
                        EventLogger.logSave(trackerPage, link, trackerSource, null);
                    }
                    presenter.toggleSave(link);
                } else {
                    holder.saveCheckBox.setChecked(link.isHas_saved());
                }
            } else if (v.getId() == R.id.iv_up) {
                if (!UserApi.checkLogin(activity)) {
                    // A link whose submitter jid equals the stored username cannot be upped; a
                    // toast is shown and nothing else runs.
                    if (link.getSubmitted_user().getJid().equals(UserSettings.Companion.getInstanceLazy().getUsername())) {
                        ToastUtils.showActivityToast(activity, R.string.up_self_error);
                        return;
                    }
                    // The label stays unclickable until the animation listener's onAnimationEnd
                    // makes it clickable again, so repeat taps during the fade are ignored.
                    holder.upsLabel.setClickable(false);
                    final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade);
                    // An already-upped link fades the down icon, and UpAnimationListener toggles
                    // the up when the fade ends. Otherwise the up icon fades,
                    // DownAnimationListener toggles it, and the up is logged at once, before the
                    // toggle runs.
                    if (link.isHas_uped()) {
                        animation.setAnimationListener(new UpAnimationListener(this,
                                holder, link));
                        holder.downIcon.setVisibility(View.VISIBLE);
                        holder.downIcon.startAnimation(animation);
                    } else {
                        animation.setAnimationListener(new DownAnimationListener(this,
                                holder, link));
                        holder.upIcon.setVisibility(View.VISIBLE);
                        holder.upIcon.startAnimation(animation);

                        EventLogger.logUp(trackerPage, link, trackerSource);
                    }
                }
            } else if (v.getId() == R.id.tvTopic) {
                SectionActivity.startWithTopicId(activity, link.getTopicId(), "feed流");
            } else if (v.getId() == R.id.save_label) {
                // This label only toggles a link that is already saved, so it can unsave but never
                // save. When checkLogin returns true, it resets the checkbox the same way ivSave
                // does.
                if (!UserApi.checkLogin(activity)) {
                    if (link.isHas_saved()) {
                        presenter.toggleSave(link);
                    }
                } else {
                    holder.saveCheckBox.setChecked(link.isHas_saved());
                }
            } else if (v.getId() == R.id.submitted_project_label) {
                ToastUtils.showToast(activity, R.string.open_remove_link);
            } else if (v.getId() == R.id.tvRelatedLabel) {
                // With no related list yet, the loading view shows, showRelated is forced on and
                // presenter.hideLink is called. With a list, the tap only flips showRelated and
                // redraws; setChange records which of the two paths ran.
                if (link.getRelatedList() == null || link.getRelatedList().size() == 0) {
                    holder.relatedLoadingLayout.setVisibility(View.VISIBLE);
                    link.setShowRelated(true);
                    presenter.hideLink(link);
                    holder.relatedPager.setChange(true);
                } else {
                    link.setShowRelated(!link.isShowRelated());
                    holder.updateRelated(link.isShowRelated());
                    holder.relatedPager.setChange(false);
                }
                // The impression is logged whenever related content ends up shown, on a first load
                // or a later expand, but not on a collapse.
                if (link.isShowRelated()) {
                    EventLogger.logEvent("relatedImpression", "手动展开");
                }
            }
        };
        holder.innerContainer.setOnClickListener(listener);
        holder.upsLabel.setOnClickListener(listener);
        holder.actionBar.setOnClickListener(listener);
        holder.commentCountLabel.setOnClickListener(listener);
        holder.saveCheckBox.setOnClickListener(listener);
        holder.submitterAvatar.setOnClickListener(listener);
        holder.thumbnail.setOnClickListener(listener);
        holder.imageArea.setOnClickListener(listener);
        holder.topicLabel.setOnClickListener(listener);
        holder.poolLabel.setOnClickListener(listener);
        holder.titleSuffixLabel.setOnClickListener(listener);
        holder.relatedHeaderLabel.setOnClickListener(listener);

        // In FAVORITES, a link with action 2 shows only the multigraph layout with a pool label:
        // action_removed if unsaved, source_pool if saved. It gets none of the listeners, images
        // or labels set up in the else branch.
        if (link.getAction() == 2 && type == MyActionPresenter.Type.FAVORITES) {
            holder.innerContainer.setVisibility(View.GONE);
            if (!link.isHas_saved()) {
                holder.poolLabel.setText(activity.getResources().getString(R.string.action_removed));
            } else {
                holder.poolLabel.setText(activity.getResources().getString(R.string.source_pool));
            }
            holder.multigraphLayout.setVisibility(View.VISIBLE);
        } else {

            holder.innerContainer.setVisibility(View.VISIBLE);
            holder.multigraphLayout.setVisibility(View.GONE);
            // The checkbox is made visible only for FAVORITES; for other types its visibility is
            // left as it was.
            if (type == MyActionPresenter.Type.FAVORITES) {
                //显示收藏按钮
                holder.saveCheckBox.setVisibility(View.VISIBLE);
                holder.saveCheckBox.setChecked(link.isHas_saved());
            }

            holder.updateDurationLabel();

            //显示多图列表
            if (link.getMultigraphList() != null && link.getMultigraphList().size() > 1 && !(link.getShowType() == 1 && link.getBindImageInfo() != null)) {
                holder.imageListArea.setVisibility(View.VISIBLE);
                holder.imageArea.setVisibility(View.GONE);
                holder.singleImageArea.setVisibility(View.GONE);

                // The tag holds the list last shown in this holder, so a rebind with an equal list
                // skips reloading the images.
                if (holder.imageList.getTag() == null || !holder.imageList.getTag().equals(link.getMultigraphList())) {
                    holder.imageList.showImages(link.getMultigraphList());
                    holder.imageList.setTag(link.getMultigraphList());
                }
            } else {
                //显示正常的图片列表
                holder.imageListArea.setVisibility(View.GONE);
                holder.loadImage(showFooter, display, true);
            }

            // Reset on every bind so that a reused holder previews the images of its current link.
            holder.imageList.setImageEvent((view, position1, mImageInfo) -> {
                link.updateCtTrackerInfo(0, trackerSource, trackerPage);
                imageLoader.previewClickedImages(link.getMultigraphList(), link.getMultigraphDescList(), position1, trackerPage, link);
            });

            bindTopicLabels(link, holder);
            holder.updateTitle();
            holder.updateDomain();
            holder.updateSubmitter();
            holder.updateTime(TypeUtil.PageType.OTHER);


            holder.footerLayout.setOnClickListener(v -> {
                EventLogger.logShare(trackerPage, link, trackerSource);
                new ShareMenuDialog(activity, link).show();
            });
        }
    }

    /**
     * The link goes to CommentActivity through the static EvneNiaApp.currentLink, not through the
     * intent. openViaClick is sent as "isComment".
     */
    private void openComment(Link link, boolean openViaClick, String fromPage) {
        PageTracker.setSource(trackerSource);
        EvneNiaApp.currentLink = link;
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("fromPage", fromPage);
        intent.putExtra("isComment", openViaClick);
        activity.startActivity(intent);
    }

    /**
     * Binds the subject and topic labels.
     */
    private void bindTopicLabels(Link link, LinkViewHolder holder) {
        // Subject label
        if (link.getSubject_id() == 2) {
            holder.subjectLabel.setVisibility(View.VISIBLE);
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
            // its minimum size first.
            Drawable drawable = activity.getResources().getDrawable(R.drawable.icn_numberns_green);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.subjectLabel.setCompoundDrawables(drawable, null, null, null);
            holder.subjectLabel.setTextAppearance(activity, R.style.TinyText_Green);
        } else {
            holder.subjectLabel.setVisibility(View.GONE);
        }
        // Topic label
        if (!TextUtils.isEmpty(link.getTopicName())) {
            holder.topicLabel.setVisibility(View.VISIBLE);
            // The text is formatted with topic_link_tmp, and the label is made bold both through
            // the typeface and through fake-bold painting.
            holder.topicLabel.setText(String.format(activity.getResources().getString(R.string.topic_link_tmp),
                    link.getTopicName()));
            holder.topicLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.topicLabel.getPaint().setFakeBoldText(true);
        } else {
            holder.topicLabel.setVisibility(View.GONE);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new LinkViewHolder(inflater.inflate(R.layout.item_link, parent, false));
    }

    @Override
    public List getResults() {
        // Returns the same list object given to setResults, so changes made by the caller change
        // this adapter's data.
        return links;
    }

    @Override
    public void openLink(String trackerSource, Link link) {
        // A link with action 2 only shows the open_remove_link toast; no tracker update happens
        // and no screen opens.
        if (link.getAction() == 2) {
            ToastUtils.showToastText(activity, activity.getResources().getString(R.string.open_remove_link));
            return;
        }
        PageTracker.setSource(trackerSource);
        String page = trackerPage;
        // 来源"18"表示从相关阅读打开
        if (trackerSource.equals("18")) {
            page = "相关阅读";
        }
        link.updateCtTrackerInfo(0, trackerSource, page);
        // A non-blank URL goes through UserApi.linkIntent. A link without a URL opens the comment
        // screen, with isComment set to false.
        if (StringUtils.isNotBlank(link.getUrl())) {
            EvneNiaApp.currentLink = link;
            Intent intent = UserApi.linkIntent(activity, link, page);
            // Tracker info and EvneNiaApp.currentLink are already updated at this point, so a null
            // intent leaves them changed while nothing opens.
            if (intent == null) return;
            // The screen is started for a result, with request code 1.
            activity.startActivityForResult(intent, 1);
        } else {
            openComment(link, false, page);
        }
    }
}
