/*
 * Binds one feed link to a recycled RecyclerView row. The constructor looks up every child view
 * once. bind stores the link, context, image loader and listener, then sets which media area shows
 * and fills the vote, save and comment-count controls. The update*, loadImage and bindVideo
 * methods read that stored state, so bind must run before any of them: most of them dereference
 * context or link. Every visibility a method sets for one link is set again for the next, because
 * the same views are reused across rows.
 */
package com.belvinia.evnenia.activity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import callback.ItemActionListener;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import cn.jzvd.JzvdStdAction;
import cn.jzvd.VideoInfo;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.entity.BindImageInfo;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.mvp.presenter.LinkPresenter;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.ImageUrlUtils;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.TypeUtil.PageType;
import com.belvinia.evnenia.view.CommentsView;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.customfont.CheckBox;
import com.belvinia.evnenia.view.img.ImageListView;
import com.belvinia.evnenia.view.related.RelatedViewPager;
import com.belvinia.evnenia.view.related.ZoomIndicator;

import java.util.Locale;

import video.VideoCache;

public class LinkViewHolder extends RecyclerView.ViewHolder{

    /**
     * Copied from the link in bind and read by getCoverView and getCoverViewFor; it stays 0 until
     * the first bind, and setLink does not change it.
     */
    public int showType = 0;
    /**
     * The item currently shown by this row. Every update method reads it, so it must be non-null,
     * which bind or setLink ensures.
     */
    public Link link;
    public ActivityImageLoader imageLoader;
    public String tag;

    /**
     * Passed on to relatedPager.bindLinks when the related pager is filled.
     */
    ItemActionListener relatedListener;
    /**
     * Set in bind. The update methods use it for strings, drawables and styles, so calling them
     * before bind throws a NullPointerException.
     */
    public Context context;
    //row
    public ViewGroup rootLayout;
    public ViewGroup innerContainer;
    //hint row
    public ImageView markerImage;
    public FrameLayout markerContainer;
    public CTTextView commentText;
    public LinearLayout commentHintLayout;
    //tag row
    public LinearLayout auxLayout;
    public CTTextView breakLabel;
    public CTTextView topLabel;
    public CTTextView subjectLabel;
    public CTTextView topicLabel;
    public CTTextView tagLabel;
    //content
    public ViewGroup listItemContainer;
    public RelativeLayout imageArea;
    public ImageView thumbnail;
    public CTTextView multigraphBadge;
    public CTTextView durationLabel;
    public CTTextView titleLabel;
    public CTTextView domainLabel;
    public FrameLayout singleImageArea;
    public ImageView coverImage;
    public LinearLayout videoArea;
    /**
     * Fetched from the application again on each bind and handed to the link in bindVideo.
     */
    public VideoCache videoCache;
    public JzvdStdAction videoPlayer;
    //multi image row
    public FrameLayout imageListArea;
    public ImageListView imageList;
    //submitter row
    public ImageView submitterAvatar;
    public CTTextView submitterName;
    public CTTextView timeLabel;
    public CTTextView sectionLabel;
    //hint row
    public View topDivider;
    public FrameLayout relatedArea;
    //action row
    public CTTextView upsLabel;
    public ImageView upIcon;
    public ImageView downIcon;
    public RelativeLayout actionBar;
    public ProgressBar loadingBar;
    public ImageView commentIcon;
    public CTTextView commentCountLabel;
    public CheckBox saveCheckBox;
    public LinearLayout footerLayout;
    public ImageView shareIcon;
    public View bottomDivider;
    //bottom
    public LinearLayout multigraphLayout;
    public CTTextView titleSuffixLabel;
    public CTTextView poolLabel;
    //related
    public LinearLayout relatedLayout;
    public CTTextView commentsLabel;
    public CTTextView relatedHeaderLabel;
    public RelatedViewPager relatedPager;
    public ZoomIndicator relatedIndicator;
    public CTTextView emptyRelatedLabel;
    public LinearLayout relatedLoadingLayout;
    public ImageView pictureIcon;

    //comment
    public CommentsView commentsView;
    public LinearLayout commentsLayout;
    public CTTextView moreCommentsLabel;
    public RelativeLayout recommenderLayout;
    public CTTextView recommenderLabel;
    public ImageView recommenderIcon;

    /**
     * Each findViewById runs once here, so binding a recycled row does no lookups. An id missing
     * from the inflated layout leaves its field null; bind checks singleImageArea and
     * updateRelated checks relatedPager for that reason. The list_item id comes from the cn.jzvd
     * library's resources, not the app's.
     */
    public LinkViewHolder(View root) {
        super(root);
        this.rootLayout = root.findViewById(R.id.row);
        this.innerContainer = root.findViewById(R.id.layoutListItem);
        this.markerImage = root.findViewById(R.id.im_split_icon);
        this.markerContainer = root.findViewById(R.id.layoutSplit);
        this.commentText = root.findViewById(R.id.tvCommentHint);
        this.commentHintLayout = root.findViewById(R.id.layoutCommentHint);
        this.auxLayout = root.findViewById(R.id.layoutTagsHint);
        this.breakLabel = root.findViewById(R.id.tvBreaking);
        this.topLabel = root.findViewById(R.id.tvSticky);
        this.subjectLabel = root.findViewById(R.id.tvSubjectNotice);
        this.topicLabel = root.findViewById(R.id.tvTopic);
        this.tagLabel = root.findViewById(R.id.tvTag);
        this.listItemContainer = root.findViewById(cn.jzvd.R.id.list_item);
        this.imageArea = root.findViewById(R.id.flItemImageRow);
        this.thumbnail = root.findViewById(R.id.im_item_image);
        this.multigraphBadge = root.findViewById(R.id.tv_is_from_pixiv);
        this.durationLabel = root.findViewById(R.id.tv_video_time);
        this.titleLabel = root.findViewById(R.id.tvTitle);
        this.domainLabel = root.findViewById(R.id.tvDomain);
        this.singleImageArea = root.findViewById(R.id.flSingleImage);
        this.coverImage = root.findViewById(R.id.ivSingleImage);
        this.videoArea = root.findViewById(R.id.ll_video);
        this.videoPlayer = root.findViewById(R.id.jz_video);
        this.imageListArea = root.findViewById(R.id.flItemImagesRow);
        this.imageList = root.findViewById(R.id.iv_item_images);
        this.submitterAvatar = root.findViewById(R.id.submitter_head_image);
        this.submitterName = root.findViewById(R.id.tvSubmitterNick);
        this.timeLabel = root.findViewById(R.id.tvLinkCreatedTime);
        this.sectionLabel = root.findViewById(R.id.tvSection);
        this.topDivider = root.findViewById(R.id.vLineHint);
        this.relatedArea = root.findViewById(R.id.related_and_comment_pager);
        this.upsLabel = root.findViewById(R.id.iv_up);
        this.upIcon = root.findViewById(R.id.iv_ups_grey);
        this.downIcon = root.findViewById(R.id.iv_ups_green);
        this.actionBar = root.findViewById(R.id.rlFooter);
        this.loadingBar = root.findViewById(R.id.pbClickRefresh);
        this.commentIcon = root.findViewById(R.id.ivComment);
        this.commentCountLabel = root.findViewById(R.id.ivCommentNum);
        this.saveCheckBox = root.findViewById(R.id.ivSave);
        this.footerLayout = root.findViewById(R.id.linkFooter);
        this.shareIcon = root.findViewById(R.id.ivShare);
        this.bottomDivider = root.findViewById(R.id.splitLine0);
        this.multigraphLayout = root.findViewById(R.id.ll_from_pixiv);
        this.titleSuffixLabel = root.findViewById(R.id.tv_from_pixiv);
        this.poolLabel = root.findViewById(R.id.tvPool);
        this.relatedLayout = root.findViewById(R.id.related_pager_layout);
        this.commentsLabel = root.findViewById(R.id.tvComments);
        this.relatedHeaderLabel = root.findViewById(R.id.tvRelatedLabel);
        this.relatedPager = root.findViewById(R.id.related_pager);
        this.relatedIndicator = root.findViewById(R.id.related_indicator);
        this.emptyRelatedLabel = root.findViewById(R.id.tv_related_empty);
        this.relatedLoadingLayout = root.findViewById(R.id.ll_loading_related);
        this.pictureIcon = root.findViewById(R.id.ivCommentImage);
        this.commentsView = root.findViewById(R.id.shortcut_comments_view);
        this.commentsLayout = root.findViewById(R.id.post_comments_container);
        this.moreCommentsLabel = root.findViewById(R.id.tvShowAllComment);
        this.recommenderLayout = root.findViewById(R.id.rl_recommender_hint);
        this.recommenderLabel = root.findViewById(R.id.tvRecommenderNick);
        this.recommenderIcon = root.findViewById(R.id.ivRecommenderIcon);
        // Stores the holder on its root view, so code that only has the row view can get back to
        // this holder.
        root.setTag(this);
    }

    /**
     * 更新时间文字，如果不能获取到时间范围则不显示
     *
     * @return 时间文本
     */
    public String updateDurationLabel() {
        // Returns the same text it writes into durationLabel, and the empty string when nothing
        // applies.
        String duration = "";
        // For show type 5 off Wi-Fi, the file size is formatted and returned, but the label stays
        // hidden.
        if (link.getShowType() == 5 && !JZUtils.isWifiConnected(context)) {
            duration = StringUtils.formatFileSize(link.getVideoSize());
            durationLabel.setVisibility(View.GONE);
        } else {
            if (link.getShowType() == 4 || link.getShowType() == 2) {
                if (link.getVideoDuration() != 0) {
                    // The stored duration is in seconds and stringForTime takes milliseconds, so
                    // 75 becomes 75000.
                    duration = JZUtils.stringForTime(link.getVideoDuration() * 1000);
                    durationLabel.setVisibility(View.VISIBLE);
                } else {
                    durationLabel.setVisibility(View.GONE);
                }
            } else {
                durationLabel.setVisibility(View.GONE);
            }
        }
        durationLabel.setText(duration);
        return duration;
    }

    /**
     * Chooses by the stored showType alone: 1 gives the large cover image, and any other value
     * gives the thumbnail.
     */
    public ImageView getCoverView() {
        if (showType == 1) {
            return coverImage;
        }
        return thumbnail;
    }

    /**
     * Mirrors bind's layout choice. With showType 1 but neither a GIF frame URL nor an image URL,
     * bind shows imageArea, so the thumbnail is returned. It tests this holder's showType, not the
     * argument's.
     */
    public ImageView getCoverViewFor(Link link) {
        if (showType == 1 && (link.getBindImageInfo() == null || (link.getBindImageInfo().getImgGifFrameUrl() == null && link.getBindImageInfo().getImgUrl() == null))) {
            return thumbnail;
        } else if (showType == 1) {
            return coverImage;
        } else {
            return thumbnail;
        }
    }

    public Link getLink() {
        return link;
    }

    /**
     * Returns this so callers can chain further calls. Passing showButton true skips both the
     * single-image and the video layouts and falls through to the plain-thumbnail rule.
     */
    public LinkViewHolder bind(Context context, Link link, ActivityImageLoader imageLoader, boolean showButton, String tag, ItemActionListener relatedListener) {
        this.link = link;
        this.imageLoader = imageLoader;
        this.tag = tag;
        this.showType = link.getShowType();
        this.relatedListener = relatedListener;
        this.context = context;
        videoCache = EvneNiaApp.getVideoCache();
        // Layouts without a single-image area skip the whole media-area switch, leaving those
        // views as they were.
        if (singleImageArea != null) {
            // Show type 1 uses the full-width image area when bind image info has either URL;
            // otherwise it falls back to the thumbnail area. Video is hidden in both cases.
            if (link.getShowType() == 1 && !showButton) {
                if (link.getBindImageInfo() != null && (link.getBindImageInfo().getImgGifFrameUrl() != null || link.getBindImageInfo().getImgUrl() != null)) {
                    //显示gif图片
                    imageArea.setVisibility(View.GONE);
                    singleImageArea.setVisibility(View.VISIBLE);
                } else {
                    singleImageArea.setVisibility(View.GONE);
                    imageArea.setVisibility(View.VISIBLE);
                }
                videoArea.setVisibility(View.GONE);
            } else if ((link.getShowType() == 5 || link.getShowType() == 4) && !showButton) {
                imageArea.setVisibility(View.GONE);
                singleImageArea.setVisibility(View.GONE);
                videoArea.setVisibility(View.VISIBLE);
            } else {
                // Any other case shows the thumbnail area only if the link has a scaled or an
                // original image URL; with neither, all three areas are hidden.
                if (TextUtils.isEmpty(link.getImg_url()) && TextUtils.isEmpty(link.getOriginal_img_url())) {
                    imageArea.setVisibility(View.GONE);
                    singleImageArea.setVisibility(View.GONE);
                    videoArea.setVisibility(View.GONE);
                } else {
                    imageArea.setVisibility(View.VISIBLE);
                    singleImageArea.setVisibility(View.GONE);
                    videoArea.setVisibility(View.GONE);
                }
            }
        }
        // The related block shows only for related-read links; isShowRelated then picks the
        // expanded or the collapsed state.
        if (link.isRelateRead()) {
            relatedLayout.setVisibility(View.VISIBLE);
            if (link.isShowRelated()) {
                updateRelated(true);
            } else {
                updateRelated(false);
            }
        } else {
            relatedLayout.setVisibility(View.GONE);
        }
        if (link.isCommentHavePicture()) {
            commentIcon.setImageResource(R.drawable.feed_has_pic_btn);
        } else {
            commentIcon.setImageResource(R.drawable.comment_btn);
        }
        Drawable upDrawable;

        if (link.isHas_uped()) {
            upDrawable = context.getResources().getDrawable(R.drawable.card_ups_green);
        } else {
            upDrawable = context.getResources().getDrawable(R.drawable.ups);
        }
        // setCompoundDrawables draws nothing without bounds. The rectangle runs from (2,2) to the
        // minimum size, so a 40x40 icon is drawn 38x38.
        upDrawable.setBounds(2, 2, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
        upsLabel.setCompoundDrawables(upDrawable, null, null, null);
        upsLabel.setText(StringUtils.formatCount(link.getUps()));
        saveCheckBox.setChecked(link.isHas_saved());
        // A zero count shows as empty text, not "0". Lower-casing with Locale.ROOT keeps any
        // letter suffix from formatCount independent of the device language.
        if (link.getComments_count() != 0) {
            String commentCount = StringUtils.formatCount(link.getComments_count()).toLowerCase(Locale.ROOT);
            commentCountLabel.setText(commentCount);
        } else {
            commentCountLabel.setText("");
        }
        // Clears any running animation and hides both vote icons left over from the link this row
        // showed before.
        upIcon.clearAnimation();
        downIcon.clearAnimation();
        upIcon.setVisibility(View.GONE);
        downIcon.setVisibility(View.GONE);
        commentCountLabel.setClickable(true);
        saveCheckBox.setClickable(true);
        if (link.isMultigraph()) {
            multigraphBadge.setVisibility(View.VISIBLE);
        } else {
            multigraphBadge.setVisibility(View.GONE);
        }
        return this;
    }

    /** The up count and its icon, as bind sets them. */
    public void updateVotes() {
        // Repeats bind's icon choice and bounds exactly, so a vote change shown here matches a
        // later full bind; change both places together.
        Drawable upDrawable = context.getResources().getDrawable(link.isHas_uped() ? R.drawable.card_ups_green : R.drawable.ups);
        upDrawable.setBounds(2, 2, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
        upsLabel.setCompoundDrawables(upDrawable, null, null, null);
        upsLabel.setText(StringUtils.formatCount(link.getUps()));
    }

    /** The save box, as bind sets it. */
    public void updateSaved() {
        saveCheckBox.setChecked(link.isHas_saved());
    }

    /**
     * Leaves videoArea untouched; only the two image areas are hidden.
     */
    public LinkViewHolder hideImages() {
        imageArea.setVisibility(View.GONE);
        singleImageArea.setVisibility(View.GONE);
        return this;
    }

    /**
     * When expanded, a null related list means it is still loading: only the spinner is shown and
     * the method returns early. An empty list shows the empty label. Otherwise the pager is
     * filled.
     */
    public void updateRelated(boolean isShowRelated) {
        if (isShowRelated) {
            if (link.getRelatedList() == null) {
                relatedLoadingLayout.setVisibility(View.VISIBLE);
                return;
            } else if (link.getRelatedList().size() == 0) {
                relatedLoadingLayout.setVisibility(View.GONE);
                emptyRelatedLabel.setVisibility(View.VISIBLE);
                return;
            }
            relatedLoadingLayout.setVisibility(View.GONE);
            emptyRelatedLabel.setVisibility(View.GONE);
            relatedHeaderLabel.setText(context.getString(R.string.related_read_0));
            relatedHeaderLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_pressed, 0);
            // Layouts without the pager skip filling it, though the header is still updated.
            if (relatedPager != null) {
                relatedPager.setVisibility(View.VISIBLE);
                // The page indicator is shown only for two or more related items; with three, for
                // example, it shows three positions.
                if (link.getRelatedList() != null && link.getRelatedList().size() > 1) {
                    relatedIndicator.setVisibility(View.VISIBLE);
                }
                relatedPager.bindLinks(link, relatedIndicator, relatedListener);
            }
        } else {
            // Collapsing clears the header text, swaps its arrow icon and hides the loading,
            // empty, pager and indicator views.
            relatedLoadingLayout.setVisibility(View.GONE);
            emptyRelatedLabel.setVisibility(View.GONE);
            relatedHeaderLabel.setText("");
            relatedHeaderLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_pressed, 0);
            if (relatedPager != null) {
                relatedPager.setVisibility(View.GONE);
                relatedIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The address starts as the link's scaled image URL and falls back to the original image URL
     * when the scaled one is empty.
     */
    public void loadImage(boolean forViewHolder, Display display, boolean onlyWifiSetting) {
        BindImageInfo imgInfo = link.getBindImageInfo();
        int showType = link.getShowType();
        String imgUrl = link.getImg_url();
        if (TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(link.getOriginal_img_url())) {
            imgUrl = link.getOriginal_img_url();
        }
        // The full-width branch needs show type 1, bind image info with a GIF frame URL or an
        // image URL, and onlyWifiSetting false. Otherwise the thumbnail or nothing is shown.
        if (showType == 1 && imgInfo != null && (imgInfo.getImgGifFrameUrl() != null || imgInfo.getImgUrl() != null) && !onlyWifiSetting) {

            //显示gif图片
            ViewGroup.LayoutParams params = getCoverView().getLayoutParams();
            // getCoverView returns coverImage only when the stored showType is 1. The default size
            // is the display width by 200dp, applied to coverImage.
            params.width = display.getWidth();
            params.height = UiUtils.dpToPxWithApp(200.0F);
            coverImage.setLayoutParams(params);

            BindImageInfo bindImageInfo = link.getBindImageInfo();
            // Only the bind image URL replaces the address. A GIF frame URL on its own qualifies
            // the branch but keeps the link's own URL.
            if (!TextUtils.isEmpty(bindImageInfo.getImgUrl())) {
                imgUrl = bindImageInfo.getImgUrl();
            }
            // With known dimensions, the height follows the image's aspect ratio. On a 1080-wide
            // display, a 540x900 image gives scale 2.0 and height 1800. A zero width or height
            // keeps the 200dp default and avoids dividing by zero.
            if (bindImageInfo.getImgWidth() != 0 && bindImageInfo.getImgHeight() != 0) {
                ViewGroup.LayoutParams coverParams = coverImage.getLayoutParams();
                coverParams.width = display.getWidth();
                float scale = 1.0f * coverParams.width / bindImageInfo.getImgWidth();
                coverParams.height = (int) (bindImageInfo.getImgHeight() * scale);
                coverImage.setLayoutParams(coverParams);
            }
            imageArea.setVisibility(View.GONE);
            singleImageArea.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams coverParams = coverImage.getLayoutParams();
            // The requested image is sized to coverImage's final layout width and height, so the
            // server-side size matches the on-screen box.
            String coverUrl = ImageUrlUtils.buildImageUrl(imgUrl, coverParams.width, coverParams.height, 0);
            imageLoader.loadImage(coverUrl, coverImage);
        } else if (!TextUtils.isEmpty(imgUrl)) {
            //显示普通图片链接
            imageArea.setVisibility(View.VISIBLE);
            singleImageArea.setVisibility(View.GONE);
            // Plain links load through the loader's transformed path into the small thumbnail.
            imageLoader.loadTransformedImage(imgUrl, thumbnail);
        } else {
            hideImages();
        }
    }

    /**
     * The bookmark marker shows above this row only when scrollId is set (not -1) and equals the
     * previous link's id. The previous link must also not be breaking, sticky, recommended or
     * first, and the row must not be position 0. For example, scrollId 42 with previous id 42 at
     * position 5 and no flags shows it.
     */
    public void updateMarker(Link previous, int position, int scrollId, boolean showMark) {
        if (scrollId == -1 || previous.getId() != scrollId) {
            markerContainer.setVisibility(View.GONE);
            return;
        }
        if (previous.is_break() || previous.is_top() || position == 0 || previous.isRecomment() || previous.isFirst()) {
            markerContainer.setVisibility(View.GONE);
            return;
        }
        if (previous.getId() == scrollId) {
            markerImage.setImageResource(R.drawable.pop_bookmark_btn);
            markerContainer.setVisibility(View.VISIBLE);
        } else {
            markerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces only the link; showType, context and imageLoader keep the values from the last
     * bind.
     */
    public void setLink(Link link) {
        this.link = link;
    }

    /**
     * Same as updateTimeAndSection with includeSubject false.
     */
    public void updateTime(PageType currentType) {
        updateTimeAndSection(currentType, false);
    }

    /**
     * The subject name is added only outside the section, follow, discovered, subject and
     * topic-search pages. It is looked up in the app's sparseCache by subject id, with fixed
     * labels for ids 3 and 5 when the cache has no entry.
     */
    public void updateTimeAndSection(PageType currentType, boolean includeSubject) {
        String subjectName = "";
        int subjectId = link.getSubject_id();
        Subject subject = (Subject) EvneNiaApp.sparseCache.get(subjectId);

        if (currentType != PageType.SECTION_LINK && currentType != PageType.SECTION_FOLLOW && currentType != PageType.SECTION_DISCOVERED && currentType != PageType.SUBJECT && currentType != PageType.TOPIC_SEARCH) {
            if (subject != null) {
                subjectName = subject.getName_cn();
            } else if (link.getSubject_id() == 3) {
                subjectName = "谣言";
            } else if (link.getSubject_id() == 5) {
                subjectName = "公众场合不宜";
            }
        }
        // A cached subject with a null Chinese name becomes an empty string here, so the label
        // never ends in the text null.
        if (TextUtils.isEmpty(subjectName)) {
            subjectName = "";
        }
        String dateText = "";
        String timeLabelSuffix;
        // The hot page shows when the link entered the pool. A pool time of 0 leaves the date
        // empty, so the label is just the suffix plus the subject.
        if (currentType == PageType.HOT) {
            long poolTime = link.getTime_into_pool();
            timeLabelSuffix = context.getString(R.string.into_pool_time);
            if (poolTime > 0) {
                // Times are stored in milliseconds and formatRelativeTime takes seconds, hence the
                // division by 1000.
                dateText = StringUtils.formatRelativeTime(poolTime / 1000, context);
            }
        } else {
            timeLabelSuffix = context.getString(R.string.link_time_post_at);
            dateText = StringUtils.formatRelativeTime(link.getCreated_time() / 1000, context);
        }
        // The text is built as date, suffix, two spaces, then the subject name. With no subject,
        // it ends in the two spaces.
        String linkTimeText = dateText + timeLabelSuffix + "  " + subjectName;
        if (!TextUtils.isEmpty(linkTimeText)) {
            timeLabel.setText(linkTimeText);
        }

        // The section name shows only on the follow, discovered and topic-search pages, and only
        // when it is non-empty.
        if (!TextUtils.isEmpty(link.getSectionName()) && (currentType == PageType.SECTION_FOLLOW || currentType == PageType.SECTION_DISCOVERED || currentType == PageType.TOPIC_SEARCH)) {
            sectionLabel.setText(link.getSectionName());
            sectionLabel.setVisibility(View.VISIBLE);
        } else {
            sectionLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Always uses the creation time and always hides the section label.
     */
    public void updateTimeWithSubject(String label, Subject subject) {
        String subjectName = "";
        int subjectId = link.getSubject_id();
        Subject subjectFromSparseCache = (Subject) EvneNiaApp.sparseCache.get(subjectId);
        if (subjectFromSparseCache != null) {
            subjectName = subjectFromSparseCache.getName_cn();
        } else if (link.getSubject_id() == 3) {
            subjectName = "谣言";
        } else if (link.getSubject_id() == 5) {
            subjectName = "公众场合不宜";
        }
        // the subject name is only shown when no subject is given
        if (TextUtils.isEmpty(subjectName) || subject != null) {
            subjectName = "";
        }

        String postAt = context.getString(R.string.link_time_post_at);
        String linkTimeText = StringUtils.formatRelativeTime(link.getCreated_time() / 1000, context) + postAt + "  " + subjectName;
        if (!TextUtils.isEmpty(linkTimeText)) {
            timeLabel.setText(linkTimeText);
        }
        sectionLabel.setVisibility(View.GONE);
    }

    /**
     * Returns position when a separator is shown and -1 when not. The separator text comes from
     * the presenter, keyed by the argument link's id rather than the stored one.
     */
    public int updateComment(Link link, int position, int scrollPos, LinkPresenter presenter) {
        if(scrollPos == -1) {
            markerContainer.setVisibility(View.GONE);
            return -1;
        }
        // An empty or null separator text hides both the marker and the comment hint.
        String txt = presenter.getSeparatorText(link.getId());
        if (TextUtils.isEmpty(txt)) {
            markerContainer.setVisibility(View.GONE);
            commentHintLayout.setVisibility(View.GONE);
            return -1;
        }
        // The hint layout is hidden on every path, and the separator text goes into commentText
        // inside the marker row.
        commentHintLayout.setVisibility(View.GONE);
        markerContainer.setVisibility(View.VISIBLE);
        commentText.setText(txt);
        return position;
    }

    /**
     * A pool value of 1 gets the pool colours, and any other value gets the home colours. Both
     * branches set all five views, so a recycled row never keeps the other scheme.
     */
    public void applyPoolBackground() {
        if (link.getPool() == 1) {
            rootLayout.setBackgroundResource(R.color.bg_pool);
            topDivider.setBackgroundResource(R.color.split_line_gray);
            bottomDivider.setBackgroundResource(R.color.split_line_gray);
            relatedLayout.setBackgroundResource(R.color.bg_pool);
            relatedPager.setBackgroundColor(context.getResources().getColor(R.color.bg_pool));
        } else {
            rootLayout.setBackgroundResource(R.color.bg_home);
            topDivider.setBackgroundResource(R.color.bg_home);
            bottomDivider.setBackgroundResource(R.color.separator_line_l3);
            relatedLayout.setBackgroundResource(R.color.bg_home);
            relatedPager.setBackgroundColor(context.getResources().getColor(R.color.bg_home));
        }
    }

    /**
     * The old text is cleared first, then the whole title is styled as read or unread with a span
     * covering every character.
     */
    public void updateTitle() {
        titleLabel.setText("");
        String txt = link.getTitle();
        SpannableString spannableString = new SpannableString(txt);
        if (link.isHas_read()) {
            spannableString.setSpan(new TextAppearanceSpan(context, R.style.title_has_read), 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new TextAppearanceSpan(context, R.style.title), 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        titleLabel.setText(spannableString);

        // The user's text-size setting is applied after the span, so it decides the final size.
        StringUtils.applyTextSizeSetting(context, titleLabel, false);

        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleLabel.getLayoutParams();
        // Depends on imageArea's visibility, so call it after bind or loadImage has set that. A
        // visible thumbnail gets no right margin, and a hidden one reserves the
        // related_pager_height dimension.
        if (imageArea.getVisibility() == View.VISIBLE) {
            titleParams.rightMargin = 0;
        } else {
            titleParams.rightMargin = (int) context.getResources().getDimension(R.dimen.related_pager_height);
        }
        titleLabel.setLayoutParams(titleParams);
    }

    /**
     * A null page type sends updateTagsForType down its topic-only path.
     */
    public void updateTags(Subject subject) {
        updateTagsForType(subject, null);
    }

    public void updateTagsForType(Subject subject, PageType pageType) {
        // The breaking and sticky labels are each shown independently with their own icon and text
        // style.
        if (link.is_break()) {
            breakLabel.setVisibility(View.VISIBLE);
            Drawable errorDrawable = context.getResources().getDrawable(R.drawable.feed_label_reversed);
            errorDrawable.setBounds(0, 0, errorDrawable.getMinimumWidth(), errorDrawable.getMinimumHeight());
            breakLabel.setCompoundDrawables(errorDrawable, null, null, null);
            breakLabel.setTextAppearance(context, R.style.link_error_tag);
        } else {
            breakLabel.setVisibility(View.GONE);
        }
        if (link.is_top()) {
            topLabel.setVisibility(View.VISIBLE);
            Drawable errorDrawable = context.getResources().getDrawable(R.drawable.feed_label_sticky);
            errorDrawable.setBounds(0, 0, errorDrawable.getMinimumWidth(), errorDrawable.getMinimumHeight());
            topLabel.setCompoundDrawables(errorDrawable, null, null, null);
            topLabel.setTextAppearance(context, R.style.link_top_tag);
        } else {
            topLabel.setVisibility(View.GONE);
        }
        // The subject label shows when the link's subject id is 2 and either no page subject is
        // given, or the page subject's id is not 2 and the link is neither sticky nor breaking. A
        // link with subject 2 on a subject-7 page shows it; on a subject-2 page it does not.
        if ((!link.is_top() && !link.is_break() && subject != null && subject.getId() != 2 && link.getSubject_id() == 2) || (subject == null && link.getSubject_id() == 2)) {
            subjectLabel.setVisibility(View.VISIBLE);
            Drawable errorDrawable = context.getResources().getDrawable(R.drawable.feed_label_brunch);
            errorDrawable.setBounds(0, 0, errorDrawable.getMinimumWidth(), errorDrawable.getMinimumHeight());
            subjectLabel.setCompoundDrawables(errorDrawable, null, null, null);
            subjectLabel.setTextAppearance(context, R.style.link_subject_tag);
        } else {
            subjectLabel.setVisibility(View.GONE);
        }

        // With no page type, only the topic label is updated, formatted from the related_topic
        // string with the topic name. The tag label is left as it was.
        if (pageType == null) {
            if (!TextUtils.isEmpty(link.getTopicName())) {
                topicLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                topicLabel.setVisibility(View.VISIBLE);
                String topicStr = context.getResources().getString(R.string.related_topic);
                String formatStr = String.format(topicStr, link.getTopicName());
                topicLabel.setText(formatStr);
            } else {
                topicLabel.setVisibility(View.GONE);
            }
            return;
        }
        // On section, follow and discovered pages, the tag label is shown when the link has a tag;
        // it is hidden on every other page. Its text is not set here.
        if (pageType == PageType.SECTION_LINK || pageType == PageType.SECTION_FOLLOW || pageType == PageType.SECTION_DISCOVERED) {
            if (TextUtils.isEmpty(link.getTag())) {
                tagLabel.setVisibility(View.GONE);
            } else {
                tagLabel.setVisibility(View.VISIBLE);
            }
        } else {
            tagLabel.setVisibility(View.GONE);
        }
        // The topic label is hidden on section and follow pages. Other non-null page types leave
        // it unchanged.
        if (pageType == PageType.SECTION_LINK || pageType == PageType.SECTION_FOLLOW) {
            topicLabel.setVisibility(View.GONE);
        }
    }

    /**
     * The domain is hidden when the link has no URL, when it is a type 4 or 5 video with a video
     * URL, or when the domain is empty or ends in the fixed suffix checked below.
     */
    public void updateDomain() {
        if (!TextUtils.isEmpty(link.getUrl())) {
            if (!TextUtils.isEmpty(link.getVideoUrl()) && (link.getShowType() == 5 || link.getShowType() == 4)) {
                domainLabel.setVisibility(View.GONE);
            } else {
                domainLabel.setVisibility(View.VISIBLE);
                String domain = link.getDomain();
                if (!TextUtils.isEmpty(domain) && !domain.endsWith(".linkfeed.example")) {
                    domainLabel.setText(domain);
                } else {
                    domainLabel.setVisibility(View.GONE);
                }
            }
        } else {
            domainLabel.setVisibility(View.GONE);
        }
    }

    /**
     * When the nickname is empty, the user's jid is shown instead. A null submitter clears the
     * name and shows the default logo, so a recycled row does not keep the previous avatar.
     */
    public void updateSubmitter() {
        User user = link.getSubmitted_user();
        if (user != null) {
            imageLoader.loadSmallImage(user.getImg_url(), submitterAvatar);
            String nickString = user.getNick();
            if (TextUtils.isEmpty(nickString)) {
                nickString = user.getJid();
            }
            submitterName.setText(nickString);
        } else {
            submitterName.setText("");
            submitterAvatar.setImageResource(R.drawable.default_media_logo);
        }
    }

    /**
     * recommendType must be non-null because equals is called on it. The hint shows only for type
     * "3" with a recommender whose nickname differs from the submitter's, or when there is no
     * submitter. The text is the nickname, a space and a time-ago string from the pool time in
     * seconds, followed by the user_recommended string.
     */
    public void updateRecommender(String recommendType) {
        if (link.getRecommender() != null && recommendType.equals("3") && (link.getSubmitted_user() == null || !link.getRecommender().getNick().equals(link.getSubmitted_user().getNick()))) {
            recommenderIcon.setImageResource(R.drawable.friend_recommend_hint_icon);
            String recommenderTime = StringUtils.formatTimeAgo(link.getTime_into_pool() / 1000, context);
            StringBuffer hintText = new StringBuffer()
                    .append(link.getRecommender().getNick())
                    .append(" " + recommenderTime)
                    .append(context.getString(R.string.user_recommended));
            recommenderLayout.setVisibility(View.VISIBLE);
            recommenderLabel.setText(hintText.toString());
        } else {
            recommenderLayout.setVisibility(View.GONE);
        }
    }

    public void bindVideo( Display display, boolean onlyWifiSetting, int position, String listTag) {
        // Jzvd.CURRENT_JZVD is shared across the whole list. The cast requires it to be a JzvdStd,
        // otherwise it throws a ClassCastException.
        JzvdStd playing = (JzvdStd) Jzvd.CURRENT_JZVD;
        if (playing != null
                && VideoInfo.of(playing.jzDataSource) != null) {
            VideoInfo played = VideoInfo.of(playing.jzDataSource);
            // If the current player already holds this link's video and is in status 4 or 1, the
            // method returns before touching it. That keeps the cache URL, sizing and poster as
            // they are.
            if (played.getId() == link.getId()) {
                // keep the player that is already showing this video
                if (link.getVideoItemInfo() != null && link.getVideoItemInfo().getId() == VideoInfo.of(playing.jzDataSource).getId() && (VideoInfo.of(playing.jzDataSource).getCurrentStatue() == 4 || VideoInfo.of(playing.jzDataSource).getCurrentStatue() == 1)) {
                    return;
                }
            }
        }
        link.setVideoCacheUrl( videoCache);
        // setUp and resizing run only when this row's player has no source or a different video
        // id, so rebinding the same link keeps its player state and size.
        if (videoPlayer.jzDataSource == null || VideoInfo.of(videoPlayer.jzDataSource) == null || VideoInfo.of(videoPlayer.jzDataSource).getId() != link.getId()) {
            videoPlayer.setUp(link.getVideoItemInfo(), 0, JZMediaSystem.class);
            if (link.getShowType() == 5) {
                // Show type 5 uses the video's dp size directly when its pixel height is under
                // half the display height. Otherwise it scales to fit the display.
                if (UiUtils.dpToPxWithApp(link.getVideoHeight()) < display.getHeight() / 2) {
                    int height = UiUtils.dpToPxWithApp(link.getVideoHeight());
                    int width = UiUtils.dpToPxWithApp(link.getVideoWidth());

                    ViewGroup.LayoutParams params = videoArea.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    videoArea.setLayoutParams(params);
                } else {
                    int width, height;
                    // Integer division makes width/height < 1 mean portrait. On a 1080x1920
                    // display, a 720x1280 video that is too wide gets height 960 and width
                    // 720*960/1280 = 540. Any other video spans 1080 wide: a 1280x720 video gets
                    // height 1080*720/1280 = 607.
                    if ((link.getVideoWidth() / link.getVideoHeight() < 1) && UiUtils.dpToPxWithApp(link.getVideoWidth()) >= display.getWidth()) {
                        height = display.getHeight() / 2;
                        width = link.getVideoWidth() * height / link.getVideoHeight();
                    } else {
                        width = display.getWidth();
                        height = link.getVideoHeight() * width / link.getVideoWidth();
                    }
                    ViewGroup.LayoutParams params = videoArea.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    videoArea.setLayoutParams(params);
                }
                // Type 5 videos loop. Other video types use a full-width, 200dp box and do not
                // loop.
                videoPlayer.jzDataSource.looping = true;
            } else {
                ViewGroup.LayoutParams params = videoArea.getLayoutParams();
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                params.height = UiUtils.dpToPxWithApp(200.0F);
                videoArea.setLayoutParams(params);
                videoPlayer.jzDataSource.looping = false;
            }
        }
        // The poster URL is stored as the poster view's tag before loading. Without a poster URL,
        // a bundled placeholder image is shown.
        if (!TextUtils.isEmpty(link.getVideoImgUrl())) {
            videoPlayer.posterImageView.setTag(link.getVideoImgUrl());
            imageLoader.loadImageWithListener(link.getVideoImgUrl(), videoPlayer.posterImageView, videoPlayer.jzLayout);
        } else {
            videoPlayer.posterImageView.setImageResource(R.drawable.pixiv_sample_0);
        }
    }
}
