/*
 * Builds an off-screen share card and turns it into a compressed bitmap. A bind method first
 * switches the layout to its comment or topic section, fills the text views and starts Glide loads
 * for the images. Each load, whether it succeeds or fails, reports to onImageReady, which fires
 * the ImageLoadCallback once the image that the chosen ShareType waits on is in place. The caller
 * then calls getBitmap, which measures and lays out the view at its own content size, draws it
 * over white and re-encodes it as JPEG. The callback must be registered before binding, because
 * onImageReady invokes it without a null check.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.ImageUrlUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ShareWeiboImage extends LinearLayout {
    /**
     * Kept for Glide.with and for the TextAppearanceSpan of the dissent tag; initViews sets it.
     */
    private Context context;

    private ImageView avatarView2;
    private CTTextView nickView;
    private CTTextView contentView;
    private CTTextView subjectView;
    private CTTextView titleView;
    private ImageView linkImageView;
    private ImageView pictureView;

    /**
     * Used for the topic, link and comment pictures: centre-cropped, with one frame drawable as
     * both placeholder and error image; onLoadFailed receives that error image.
     */
    private RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.image_default_frame2).error(R.drawable.image_default_frame2);
    /**
     * Avatar loads are cropped to a circle and fall back to the default avatar drawable.
     */
    private RequestOptions avatarOptions = RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar);

    private CTTextView topicNameView;
    private CTTextView topicDescriptionView;
    private ImageView topicImageView;

    private LinearLayout commentLayout;
    private RelativeLayout topicLayout;

    /**
     * The bind methods set this before they start any load, so a callback that arrives at once
     * from cache still sees the right value; only onImageReady reads it.
     */
    private ShareType shareType;

    /**
     * Shows exactly one of the two sections, so the rendered card holds either a comment or a
     * topic, never both.
     */
    private void setContentMode(boolean isComment) {
        if (isComment) {
            topicLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.VISIBLE);
        } else {
            topicLayout.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the topic section; an empty cropped image URL makes the share NOIMG and reports
     * readiness at once, since no load will call back.
     */
    private void bindTopicViews(String topicName, String topicDesc, String topicImage) {
        topicNameView.setText(topicName);
        topicDescriptionView.setText(topicDesc);
        int thumbSize = ImageUrlUtils.thumbSize;
        topicImage = ImageUrlUtils.toCropUrl(topicImage, UiUtils.dpToPx(getContext(), thumbSize), UiUtils.dpToPx(getContext(), thumbSize));
        // The type is decided from the cropped URL, not the raw one, so it matches whether a load
        // is actually started below.
        if (TextUtils.isEmpty(topicImage)) {
            shareType = ShareType.NOIMG;
        } else {
            shareType = ShareType.TOPIC;
        }
        if (!TextUtils.isEmpty(topicImage)) {
            topicImageView.setVisibility(View.VISIBLE);
            topicImageView.setTag(topicImage);
            // Glide is asked for a Bitmap, so the raw SimpleTarget's onResourceReady casts its
            // Object to Bitmap and hands it to showBitmap; the other targets in this class work
            // the same way.
            Glide.with(context).asBitmap().load(topicImage).apply(options).into(new SimpleTarget() {
                public void showBitmap(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    topicImageView.setImageBitmap(resource);
                    topicImageView.setVisibility(View.VISIBLE);
                    onImageReady(topicImageView.getId());
                }

                // A failed load still shows the error drawable and still reports, so the share
                // goes ahead without the picture.
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    topicImageView.setImageDrawable(errorDrawable);
                    onImageReady(topicImageView.getId());
                }

                @Override
                public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                    showBitmap((Bitmap) resource, (com.bumptech.glide.request.transition.Transition<? super Bitmap>) transition);
                }
            });
        } else {
            // No load is started, so readiness is reported here directly; with shareType NOIMG
            // this fires the callback synchronously inside bindTopic.
            topicImageView.setVisibility(GONE);
            onImageReady(topicImageView.getId());
        }
    }

    /**
     * Renders the view into a bitmap, re-encoding it as JPEG until it is at most 60 KB.
     */

    private Bitmap compressViewToBitmap(View v) {
        v.setDrawingCacheEnabled(true);
        // UNSPECIFIED in both directions lets the card take its own content size, independent of
        // any parent; it is then laid out at the origin with that size.
        v.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap originalBitmap = Bitmap.createBitmap(v.getDrawingCache());
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        int qulity = 100;
        originalBitmap.compress(Bitmap.CompressFormat.JPEG, qulity, result);
        // The size test uses whole kilobytes from integer division, so re-encoding goes on only
        // from 61 KB up: 62,463 bytes gives 60 and stops, 62,464 gives 61 and re-encodes. After
        // the quality-10 pass the loop ends whatever the size, so the result can stay above 60 KB.
        while (result.toByteArray().length / 1024 > 60 && qulity > 10) {
            result.reset();
            // Quality is lowered before each pass, so the passes use 70, 40, 10 and the loop
            // stops after quality 10.
            qulity -= 30;
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, qulity, result);
        }
        // Decoding the final JPEG bytes yields a new bitmap that carries the compression and does
        // not depend on the drawing cache, which is turned off next.
        Bitmap removeWalteMarkBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(result.toByteArray()), null, null);

        v.setDrawingCacheEnabled(false);
        return removeWalteMarkBitmap;
    }


    // Set once the callback has fired: Glide restarts a failed load each time the activity starts
    // again, which must not share a second time.
    private boolean imagesReported;

    // Notifies the callback once the image that the current share type depends on has loaded.
    private void onImageReady(int viewId) {
        if (imagesReported) {
            return;
        }
        // Avatar loads report here too, but their id matches only under NOIMG, which fires on the
        // first report from any view; in comment mode with no pictures, that first report is the
        // avatar's.
        switch (shareType) {
            // Under TOPIC, COMMENTIMG and LINKIMG, reports from other views are ignored; only the
            // image view that the type names sets the flag and fires the callback.
            case TOPIC:
                if (viewId == topicImageView.getId()) {
                    imagesReported = true;
                    getiOkCallback().onImagesLoaded();
                }
                return;
            case COMMENTIMG:
                if (viewId == pictureView.getId()) {
                    imagesReported = true;
                    getiOkCallback().onImagesLoaded();
                }
                return;
            case LINKIMG:
                if (viewId == linkImageView.getId()) {
                    imagesReported = true;
                    getiOkCallback().onImagesLoaded();
                }
                return;
            case NOIMG:
                imagesReported = true;
                getiOkCallback().onImagesLoaded();
                return;
            default:
                return;

        }

    }

    /**
     * Records which image a share waits on before it reports ready; each constant carries an int
     * that getValue returns.
     */
    public enum ShareType {
        TOPIC(3), COMMENTIMG(2), LINKIMG(1), NOIMG(0);
        int value;

        ShareType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public ShareWeiboImage(Context context) {
        super(context);
        initViews(context);
    }

    public ShareWeiboImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Inflates the layout into this view and looks up the views of both sections; both
     * constructors call it, so every view field is set before any bind method runs.
     */
    protected void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.comment_layout_new_view, this);
        avatarView2 = (ImageView) findViewById(R.id.comment_item_avatar2);
        nickView = (CTTextView) findViewById(R.id.comment_item_nick);
        contentView = (CTTextView) findViewById(R.id.comment_item_content);
        subjectView = (CTTextView) findViewById(R.id.comment_item_subject);
        titleView = (CTTextView) findViewById(R.id.comment_item_title);
        linkImageView = (ImageView) findViewById(R.id.comment_item_link_image);
        pictureView = (ImageView) findViewById(R.id.comment_item_picture);

        topicNameView = (CTTextView) findViewById(R.id.view_share_topic_name);
        topicDescriptionView = (CTTextView) findViewById(R.id.view_share_topic_desc);
        topicImageView = (ImageView) findViewById(R.id.view_share_topic_image);
        commentLayout = (LinearLayout) findViewById(R.id.view_share_image_commentview);
        topicLayout = (RelativeLayout) findViewById(R.id.view_share_image_topicview);
    }

    /**
     * Calling this before onImagesLoaded renders whatever placeholder the awaited image view holds
     * at that moment.
     */
    public Bitmap getBitmap() {
        return getViewBitmap(this);
    }


    public ImageLoadCallback getiOkCallback() {
        return callback;
    }

    public void bindCommentViews(String avatar, String nick, String content, String topic, String title, String linkImage, String dissentTag, String commentImage) {
        StringBuffer commentContent = new StringBuffer();
        nickView.setText(nick);
        // With a dissent tag the text becomes tag, full-width colon, content: tag "X" and content
        // "ok" give "X：ok", and the span below styles indices 0 to 1, the tag only, so the colon
        // keeps the normal style.
        if (!TextUtils.isEmpty(dissentTag)) {
            commentContent.append(dissentTag);
            commentContent.append("：");
        }
        commentContent.append(content);
        SpannableString spannableString = new SpannableString(commentContent.toString());
        if (!TextUtils.isEmpty(dissentTag)) {
            spannableString.setSpan(new TextAppearanceSpan(context, R.style.DissentTag), 0, dissentTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        contentView.setText(spannableString);
        // The emptiness check runs on the combined text, so a tag alone keeps the content view
        // visible.
        if (TextUtils.isEmpty(commentContent.toString())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(topic)) {
            subjectView.setVisibility(View.GONE);
        } else {
            subjectView.setVisibility(View.VISIBLE);
            subjectView.setText(topic);
        }
        titleView.setText(title);
        int thumbSize = ImageUrlUtils.thumbSize;
        String linkImageUrl = ImageUrlUtils.toCropUrl(linkImage, UiUtils.dpToPx(getContext(), thumbSize), UiUtils.dpToPx(getContext(), thumbSize));
        // A comment picture gives COMMENTIMG even when a link image exists; otherwise a raw link
        // image gives LINKIMG; with neither, NOIMG. The first test uses the cropped link URL, so a
        // link image whose cropped URL is empty counts as none.
        if (TextUtils.isEmpty(linkImageUrl) && TextUtils.isEmpty(commentImage)) {
            shareType = ShareType.NOIMG;
        } else if (TextUtils.isEmpty(commentImage) && !TextUtils.isEmpty(linkImage)) {
            shareType = ShareType.LINKIMG;
        } else if (!TextUtils.isEmpty(commentImage)) {
            shareType = ShareType.COMMENTIMG;
        }
        // Under COMMENTIMG the link image is still loaded and shown, but its report does not fire
        // the callback.
        if (!TextUtils.isEmpty(linkImageUrl)) {
            linkImageView.setVisibility(View.VISIBLE);
            linkImageView.setTag(linkImageUrl);
            Glide.with(context).asBitmap().load(linkImageUrl).apply(options).into(new SimpleTarget() {
                public void showBitmap(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    linkImageView.setImageBitmap(resource);
                    linkImageView.setVisibility(View.VISIBLE);
                    onImageReady(linkImageView.getId());
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    linkImageView.setImageDrawable(errorDrawable);
                    onImageReady(linkImageView.getId());
                }

                @Override
                public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                    showBitmap((Bitmap) resource, (com.bumptech.glide.request.transition.Transition<? super Bitmap>) transition);
                }
            });
        } else {
            linkImageView.setVisibility(View.GONE);
        }
        // The avatar is loaded whatever the share type; its report only matters under NOIMG.
        String croppedUrl = ImageUrlUtils.toCroppedUrl(getContext(), avatar);
        avatarView2.setTag(croppedUrl);
        Glide.with(context).asBitmap().load(croppedUrl).apply(avatarOptions).into(new SimpleTarget() {
            public void showBitmap(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                avatarView2.setImageBitmap(resource);
                avatarView2.setVisibility(View.VISIBLE);
                onImageReady(avatarView2.getId());
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                avatarView2.setImageDrawable(errorDrawable);
                onImageReady(avatarView2.getId());
            }

            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                showBitmap((Bitmap) resource, (com.bumptech.glide.request.transition.Transition<? super Bitmap>) transition);
            }
        });
        // The picture is 70 dp wide, and its height is that width scaled by size[1] / size[0];
        // without a readable size it stays a 70 dp square. For example, at 3 px per dp the width
        // is 210 px, and a size of 400 by 300 gives 210 × 300 / 400 = 157 px after integer
        // division.
        int emptyHeight = UiUtils.dpToPxWithApp(70);
        if (!TextUtils.isEmpty(commentImage)) {
            int[] size = ImageUrlUtils.readImageSize(commentImage);
            if (size != null) {
                int width = UiUtils.dpToPxWithApp(70);
                emptyHeight = width * size[1] / size[0];
            }

            // The layout params are set before the load starts, so the card has its final size
            // while the placeholder shows and after a failure.
            ViewGroup.LayoutParams lp = pictureView.getLayoutParams();
            lp.width = UiUtils.dpToPxWithApp(70);
            lp.height = emptyHeight;
            pictureView.setLayoutParams(lp);
            pictureView.setVisibility(View.VISIBLE);
            Glide.with(context).asBitmap().load(commentImage).apply(options).into(new SimpleTarget() {
                public void showBitmap(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    pictureView.setImageBitmap(resource);
                    pictureView.setVisibility(View.VISIBLE);
                    onImageReady(pictureView.getId());
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    pictureView.setImageDrawable(errorDrawable);
                    onImageReady(pictureView.getId());
                }

                @Override
                public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                    showBitmap((Bitmap) resource, (com.bumptech.glide.request.transition.Transition<? super Bitmap>) transition);
                }
            });
        } else {
            pictureView.setVisibility(GONE);
        }
    }

    /**
     * Maps a Comment and an optional Link onto bindCommentViews; with a null link the topic and
     * title are empty and the link image passed on is null.
     */
    public void bindCommentWithLink(Comment comment, Link link) {
        setContentMode(true);
        User user = comment.getUser();
        String avatar = user.getImg_url();
        String nick = user.getNick();
        String picture = comment.getPictureUrl();
        // The subject name is looked up only when both the cache and the link exist; otherwise the
        // topic is empty and the subject line is hidden.
        String topic = EvneNiaApp.sparseCache != null && link != null ? EvneNiaApp.sparseCache.get(link.getSubject_id()).getName_cn() : "";
        String content = comment.getContent();
        String title = link != null ? link.getTitle() : "";
        String linkImage = link != null ? link.getImg_url() : null;
        String dissentTag = comment.getDissentTag();
        bindCommentViews(avatar, nick, content, topic, title, linkImage, dissentTag, picture);
    }

    /**
     * Same mapping as bindCommentWithLink, except that the link's title, image and subject id come
     * from fields of the PersonComment itself.
     */
    public void bindPersonComment(PersonComment comment) {
        setContentMode(true);

        User user = comment.getUser();
        String avatar = user.getImg_url();
        String nick = user.getNick();
        String picture = comment.getPictureUrl();
        // Only the cache is checked here, because the subject id is read from the comment and
        // needs no link.
        String topic = EvneNiaApp.sparseCache != null ? EvneNiaApp.sparseCache.get(comment.getLink_subject_id()).getName_cn() : "";
        String content = comment.getContent();
        String title = comment.getLink_title();
        String linkImage = comment.getLink_image_url();
        String dissentTag = comment.getDissentTag();

        bindCommentViews(avatar, nick, content, topic, title, linkImage, dissentTag, picture);
    }

    /**
     * Switches to the topic section and fills it; the comment views keep whatever they last held
     * but stay hidden.
     */
    public void bindTopic(Topic topic) {
        setContentMode(false);
        String name = topic.getName();
        String desc = topic.getDescription();
        String image = topic.getImgUrl();
        bindTopicViews(name, desc, image);
    }

    /**
     * Low drawing-cache quality is set before rendering; compressViewToBitmap then enables the
     * cache, renders and disables it again.
     */
    public Bitmap getViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        // An opaque white fill behind the view, since the JPEG output has no alpha channel.
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        return compressViewToBitmap(view);
    }

    /**
     * Set this before any bind method: onImageReady calls the callback without checking for null,
     * and it can fire synchronously inside bindTopic.
     */
    public void setiOkCallback(ImageLoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Fired at most once per instance, when the share's awaited image has loaded or failed.
     */
    public interface ImageLoadCallback {
        void onImagesLoaded();
    }

    private ImageLoadCallback callback;
}
