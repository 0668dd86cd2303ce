/*
 * Wraps Glide and the ImagePreview library so an Activity can load images into views or bitmap
 * callbacks, open a full-screen preview, or launch the image detail screen. Four shared static
 * RequestOptions set the crop, placeholder and error image for most loads, and one static
 * LoadStrategy feeds every preview. Every direct load except loadImageWithListener first checks
 * isActivityInvalid and quietly does nothing once the Activity is gone. The preview entry points
 * all build their URL lists and then funnel into showPreview, and some log a link click through
 * EventLogger first. Several loaders also store the requested URL as the view's tag before
 * loading.
 */
package com.belvinia.evnenia.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.EventLogger;

import cc.shinichi.library.ImagePreview;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.Transition;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.SpaceImageDetailActivity;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;

import app.image2.ImageSaveDir;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Activity图片加载工具类
 * 封装了常用的图片加载模式，使用统一配置
 */
public class ActivityImageLoader {

    /**
     * The Activity every Glide request, preview and Intent is bound to; it may be null, which
     * isActivityInvalid treats as invalid.
     */
    public Activity activity;
    
    // 常用的RequestOptions
    public static RequestOptions circleOptions = RequestOptions.bitmapTransform(new CircleCrop())
            .placeholder(R.drawable.ic_avatar_default)
            .error(R.drawable.ic_avatar_default);
    
    /**
     * Center-crop style with the common loading image as both placeholder and error image.
     */
    public static RequestOptions centerCropOptions = new RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.cht_common_loading_img)
            .error(R.drawable.cht_common_loading_img);
    
    /**
     * Center-crop style whose placeholder and error image are the "missing" vector.
     */
    public static RequestOptions fallbackOptions = new RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.vector_image_missing_countdown)
            .error(R.drawable.vector_image_missing_countdown);
    
    /**
     * Rounded corners of radius 6 px with a fixed 100×100 px output size, whatever the view's
     * size.
     */
    public static RequestOptions thumbnailOptions = RequestOptions.bitmapTransform(new RoundedCorners(6))
            .placeholder(R.drawable.cht_common_loading_img)
            .error(R.drawable.cht_common_loading_img)
            .override(100, 100);
    
    // 常用的ImagePreview配置
    public static ImagePreview.LoadStrategy loadStrategy = ImagePreview.LoadStrategy.AlwaysOrigin;
    
    /**
     * 构造函数
     * 
     * @param activity 关联的Activity
     */
    public ActivityImageLoader(Activity activity) {
        // Holds the Activity without checking it; validity is tested on each load instead.
        this.activity = activity;
    }
    
    /**
     * 启动图片详情Activity
     * 
     * @param imageView 源图片视图
     * @param imgUrl 图片URL
     * @param fromPage 来源页面
     * @param ctFromPage 作为ct_fromPage传给详情页
     * @param subject 主题
     * @param link 链接
     */
    public void startImageDetail(ImageView imageView, String imgUrl, String fromPage, String ctFromPage, Subject subject, Link link) {
        // Passes the view's on-screen position plus a fixed 480×480 size, so the detail screen can
        // start from where the thumbnail sits.
        Intent intent = new Intent(activity, SpaceImageDetailActivity.class);
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        intent.putExtra("locationX", location[0]);
        intent.putExtra("locationY", location[1]);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("width", 480);
        intent.putExtra("height", 480);
        intent.putExtra("fromPage", fromPage);
        intent.putExtra("ct_subject", subject);
        intent.putExtra("ct_fromPage", ctFromPage);
        intent.putExtra("link", link);
        // The Activity starts without its default animation; overridePendingTransition then sets
        // no enter animation and anim_alpha_none as the exit animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, R.anim.anim_alpha_none);
    }
    
    /**
     * 加载圆形图片
     * 
     * @param icon 图片URL
     * @param target 图片加载回调
     */
    public void loadBitmap(String icon, final BitmapCallback target){
        // The URL is rewritten to a square size of 35 before the Activity check, so the rewrite
        // happens even when no load follows.
        String url = ImageUrlUtils.toSquareUrl(icon,
                35);
        if(isActivityInvalid()){
            return;
        }
        Glide.with(activity)
                .asBitmap()
                .load(url)
                .apply(circleOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        target.onBitmapLoaded(resource);
                    }
                });
    }
    
    /**
     * 加载居中裁剪的缩略图
     * 
     * @param icon 图片URL
     * @param target 图片加载回调
     */
    public void loadThumbnailBitmap(String icon, final BitmapCallback target){
        if(isActivityInvalid()){
            return;
        }
        String url = icon;
        // Built per call because the 45 dp size is turned into pixels for the current screen
        // density each time.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.cht_common_loading_img)
                .error(R.drawable.cht_common_loading_img)
                .override(UiUtils.dpToPxWithApp(45.0F), UiUtils.dpToPxWithApp(45.0F));
        Glide.with(activity)
                .asBitmap()
                .load(url)
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        target.onBitmapLoaded(resource);
                    }
                });
    }
    
    /**
     * 预览单张图片
     * 
     * @param img 图片URL
     */
    public void previewImage(String img){
        ArrayList<String> imgs = new ArrayList<>();
        imgs.add(img);
        // Wraps the URL in a one-item list so showPreview takes its single-image branch; the empty
        // small list turns the thumbnail into "".
        showPreview(imgs, new ArrayList<>(), 0, 0, false, false, null);
    }
    
    /**
     * 预览多张图片
     * @param imgList 图片URL列表
     * @param selectedIdx 选中索引
     * @param limit 限制数量
     * @param showPopup 是否显示弹窗
     * @param autoImagePreview 是否自动预览
     */
    public void previewImages(ArrayList<String> imgList,
                             final int selectedIdx, int limit, boolean showPopup,
                             final boolean autoImagePreview){
        // Sized to match but left empty, so no thumbnail URLs reach the preview.
        ArrayList<String> smallImgs = new ArrayList<>(imgList.size());
        showPreview(imgList, smallImgs, selectedIdx, limit, showPopup, autoImagePreview, null);
    }
    
    /**
     * 预览多张图片（记录点击事件）
     * 
     * @param imgList 图片URL列表
     * @param selectedIdx 选中索引
     * @param fromPage 来源页面
     * @param link 链接（用于点击事件）
     */
    public void previewImagesOnClick(final ArrayList<String> imgList, final int selectedIdx, String fromPage, Link link){
        // The click is logged before the preview opens, and it is logged even if showPreview then
        // throws.
        EventLogger.logLinkEvent("click", link, fromPage);
        ArrayList<String> smallImgs = new ArrayList<>(imgList.size());
        showPreview(imgList, smallImgs, selectedIdx, 0, false, false, null);
    }
    
    /**
     * 显示图片预览
     * 
     * @param imgList 图片URL列表
     * @param smallImgList 缩略图URL列表
     * @param selectedIdx 选中索引
     * @param limit 限制数量
     * @param showPopup 是否显示弹窗
     * @param autoImagePreview 是否自动预览
     * @param clickableSpan 可点击的文本
     */
    public void showPreview(ArrayList<String> imgList, ArrayList<String> smallImgList, int selectedIdx,
                              int limit, boolean showPopup, boolean autoImagePreview, 
                              ClickableSpan clickableSpan) {
        // Every option on the object returned by getInstance is set again on each call, so
        // settings from an earlier preview are replaced.
        ImagePreview imagePreview = ImagePreview.getInstance()
                .setContext(activity)
                .setIndex(selectedIdx);
        // imgList must hold at least one URL: a single item goes through setImage, and an empty
        // list throws at get(0).
        if (imgList.size() > 1) {
            imagePreview.setImageList(imgList, smallImgList);
        } else {
            // With no thumbnail list, or an empty one, "" is passed as the small image.
            imagePreview.setImage(imgList.get(0),
                    (smallImgList != null && smallImgList.size() > 0) ? smallImgList.get(0) : "");
        }

        // The span is applied only when given; all entry points shown here pass null.
        if (clickableSpan != null) {
            imagePreview.setClickableSpan(clickableSpan);
        }

        imagePreview
                .setLoadStrategy(loadStrategy)
                .setFolderName(ImageSaveDir.getSaveDir(activity))
                .setZoomTransitionDuration(300)
                .setShowIndicator(true)
                .setEnableClickClose(true)
                .setEnableDragClose(true)
                .setEnableDragCloseIgnoreScale(true)
                .setShowCloseButton(true)
                .setShowDownButton(showPopup)
                .setCloseIconResId(R.drawable.ic_autoplay)
                .setShowErrorToast(autoImagePreview)
                .setDownIconResId(R.drawable.vector_image_split)
                .setShowShareButton(true)
                .setErrorPlaceHolder(R.drawable.vector_image_missing)
                .setBigImageClickListener((view, url) -> {
                })
                .setBigImageShareListener((s, shareEnum) -> ShareHelper.getInstance(ActivityImageLoader.this.activity).
                        share(s, shareEnum))
                .setBigImagePageChangeListener(new cc.shinichi.library.view.listener.OnBigImagePageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                        Log.d("", "onPageScrollStateChanged: ");
                    }

                    @Override
                    public void onPageScrolled(int position,
                                               float positionOffset, int positionOffsetPixels) {
                        Log.d("", "onPageScrolled: ");
                    }

                    @Override
                    public void onPageSelected(int position) {
                        Log.d("", "onPageSelected: ");
                    }
                })
                .setProgressLayoutId(ImagePreview.PROGRESS_THEME_CIRCLE_TEXT, new cc.shinichi.library.view.listener.OnOriginProgressListener() {
                    @Override
                    public void finish(View view) {
                        Log.d("", "finish: ");
                    }

                    @Override
                    public void progress(View view, int progress) {
                        Log.d("", "progress: " + progress);
                        // These ids must exist in the progress layout; the views are looked up
                        // again on every progress update.
                        ProgressBar progressBar = view.findViewById(R.id.pb_percent);
                        TextView txtPb = view.findViewById(R.id.tv_pb);
                        progressBar.setProgress(progress);
                        // Shows the value as a percent, e.g. progress 42 gives "42%".
                        txtPb.setText(progress + "%");
                    }
                })
                .start(limit);
    }
    
    /**
     * 预览多张图片及缩略图（记录点击事件）
     * 
     * @param imgs 图片URL列表
     * @param smallImgs 缩略图URL列表
     * @param selectedIdx 选中索引
     * @param fromPage 来源页面
     * @param link 链接（用于点击事件）
     */
    public void previewClickedImages(ArrayList<String> imgs, ArrayList<String> smallImgs, int selectedIdx, String fromPage, Link link){
        // Same as previewImagesOnClick except that the caller supplies the thumbnail URLs.
        EventLogger.logLinkEvent("click", link, fromPage);
        showPreview(imgs, smallImgs, selectedIdx, 0, false, false, null);
    }
    
    /**
     * 检查Activity是否无效
     * 
     * @return 如果Activity已销毁或无效则返回true
     */
    public boolean isActivityInvalid() {
        // Glide refuses requests for a destroyed Activity, so loaders call this first and return
        // early when it is true.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
    
    /**
     * 加载缩放后的图片
     * 
     * @param imgUrl 图片URL
     * @param imageView 目标ImageView
     * @param displayWidth 显示宽度
     * @param displayHeight 显示高度
     */
    public void loadImageScaled(String imgUrl, ImageView imageView, int displayWidth, int displayHeight) {
        // Images taller than the GPU's maximum texture size cannot be drawn in one piece, so tall
        // images are scaled down to fit.
        int maxTCS = ImageUrlUtils.getMaxTextureSize();

        if (displayHeight <= maxTCS) {
            loadImage(imgUrl, imageView);
        } else {
            // Keeps the aspect ratio by turning the texture limit into the width: with a limit of
            // 4096, width 1000 and height 8192, the width is 4096*1000/8192 = 500 and the override
            // is 500×4096.
            maxTCS = maxTCS * displayWidth / displayHeight;
            displayHeight = ImageUrlUtils.getMaxTextureSize();

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.vector_image_missing_countdown)
                    .error(R.drawable.vector_image_missing_countdown)
                    .override(maxTCS, displayHeight);
            
            Glide.with(activity)
                    .load(imgUrl)
                    .apply(options)
                    .into(imageView);
        }
    }
    
    /**
     * 根据指定宽度加载图片
     * 
     * @param imageURL 图片URL
     * @param iv 目标ImageView
     * @param width 指定宽度
     */
    public void loadImageWithWidth(String imageURL, ImageView iv, int width) {
        // The size comes back as {width, height} and may be null; with null, the view's current
        // layout size is passed on unchanged.
        int srcsize[] = ImageUrlUtils.readImageSize(imageURL);

        ViewGroup.LayoutParams linearParams = iv.getLayoutParams();
        if (srcsize != null) {
            int w = srcsize[0];
            int h = srcsize[1];
            // Scales the height to the requested width: an 800×600 source at width 400 gives
            // height 600*400/800 = 300.
            int height = h * width / w;
            linearParams.width = width;
            linearParams.height = height;
            iv.setLayoutParams(linearParams);
        }
        // Hands on the computed size so loadImageScaled can cap very tall results to the texture
        // limit.
        loadImageScaled(imageURL, iv, linearParams.width, linearParams.height);
    }
    
    /**
     * 加载普通图片
     * 
     * @param imgUrl 图片URL
     * @param imageView 目标ImageView
     */
    public void loadImage(String imgUrl, ImageView imageView) {
        // An empty URL shows the missing-image drawable right away and skips Glide.
        if (TextUtils.isEmpty(imgUrl)) {
            imageView.setImageResource(R.drawable.vector_image_missing_countdown);
        } else {
            // The tag is set before the Activity check, so the view records the URL even when no
            // load follows.
            imageView.setTag(imgUrl);

            if (isActivityInvalid()) {
                return;
            }

            Glide.with(activity)
                    .load(imgUrl)
                    .apply(fallbackOptions)
                    .into(imageView);
        }
    }
    
    /**
     * 从文件或URL加载图片
     * 
     * @param img 图片文件
     * @param imgUrl 图片URL
     * @param imageView 目标ImageView
     */
    public void loadImageFromFileOrUrl(File img, String imgUrl, ImageView imageView) {
        // A URL wins over a file: it is loaded as a 67 dp circle, the file is used only when the
        // URL is empty and the file exists, and with neither the view is left as it is.
        if (!TextUtils.isEmpty(imgUrl)) {
            loadImageResized(imgUrl, imageView, UiUtils.dpToPxWithApp(67.0F));
        } else if (img != null && img.exists()) {
            if (isActivityInvalid()) {
                return;
            }

            Glide.with(activity)
                    .load(Uri.fromFile(img))
                    .apply(circleOptions)
                    .into(imageView);
        }
    }
    
    /**
     * 加载小尺寸图片
     * 
     * @param imgUrl 图片URL
     * @param imageView 目标ImageView
     */
    public void loadSmallImage(String imgUrl, ImageView imageView) {
        // Same circle loading as loadImageFromFileOrUrl, at 25 dp.
        loadImageResized(imgUrl, imageView, UiUtils.dpToPxWithApp(25.0F));
    }
    
    /**
     * 加载调整尺寸的图片
     * 
     * @param imgUrl 图片URL
     * @param imageView 目标ImageView
     * @param size 目标尺寸
     */
    public void loadImageResized(String imgUrl, ImageView imageView, int size) {
        // The empty check runs on the rewritten URL, so an input that rewrites to empty also gets
        // the default avatar.
        imgUrl = ImageUrlUtils.toSquareUrl(imgUrl, size);
        if (TextUtils.isEmpty(imgUrl)) {
            imageView.setImageResource(R.drawable.ic_avatar_default);
            return;
        }
        imageView.setTag(imgUrl);
        if (isActivityInvalid()) {
            return;
        }
        Glide.with(activity)
                .load(imgUrl)
                .apply(circleOptions)
                .into(imageView);
    }
    
    /**
     * 加载居中裁剪的图片
     * 
     * @param imgUrl 图片URL
     * @param imageView 目标ImageView
     */
    public void loadCenterCropImage(String imgUrl, ImageView imageView) {
        // Unlike the other loaders, this one sets no tag on the view.
        if (TextUtils.isEmpty(imgUrl)) {
            imageView.setImageResource(R.drawable.cht_common_loading_img);
            return;
        }
        if (isActivityInvalid()) {
            return;
        }
        Glide.with(activity)
                .load(imgUrl)
                .apply(centerCropOptions)
                .into(imageView);
    }
    
    /**
     * 加载带淡入淡出效果的图片
     * 
     * @param imgUrl 图片URL
     * @param imageView 目标ImageView
     */
    public void loadImageWithFade(String imgUrl, ImageView imageView) {
        if (TextUtils.isEmpty(imgUrl)) {
            imageView.setImageResource(R.drawable.cht_common_loading_img);
        } else {
            imageView.setTag(imgUrl);

            // The weak reference is read straight back while the parameter still holds the view,
            // so the load target is the same view.
            final WeakReference<ImageView> imageViewRef = new WeakReference<>(imageView);
            ImageView targetView = imageViewRef.get();
            if (targetView != null) {

                if (isActivityInvalid()) {
                    return;
                }

                // A "http" prefix, which also matches "https", means a network load with a 100 ms
                // cross-fade; anything else is read as a local file path and loaded without a
                // fade.
                if (imgUrl.startsWith("http")) {
                    Glide.with(activity)
                            .load(imgUrl)
                            .apply(centerCropOptions)
                            .transition(DrawableTransitionOptions
                                    .with(new DrawableCrossFadeFactory.Builder(100)
                                    .setCrossFadeEnabled(true)
                                    .build()))
                            .into(targetView);
                } else {
                    Glide.with(activity)
                            .load(new File(imgUrl))
                            .apply(centerCropOptions)
                            .into(targetView);
                }
            }
        }
    }
    
    /**
     * 加载转换后的图片
     * 
     * @param imgUrl 图片URL
     * @param imageView 目标ImageView
     */
    public void loadTransformedImage(String imgUrl, final ImageView imageView) {
        if (TextUtils.isEmpty(imgUrl)) {
            imageView.setImageResource(R.drawable.cht_common_loading_img);
            return;
        }
        String url = imgUrl;
        if (url.startsWith("http")) {
            // Network URLs are rewritten with size 0, and the tag stores the rewritten URL rather
            // than the original.
            url = ImageUrlUtils.toSquareUrl(url, 0);
        }
        imageView.setTag(url);

        final WeakReference<ImageView> imageViewRef = new WeakReference<>(imageView);
        ImageView targetView = imageViewRef.get();
        if (targetView != null) {

            if (isActivityInvalid()) {
                return;
            }

            if (url.startsWith("http")) {
                Glide.with(activity)
                        .load(url)
                        .apply(centerCropOptions)
                        .transition(DrawableTransitionOptions
                                .with(new DrawableCrossFadeFactory.Builder(100)
                                .setCrossFadeEnabled(true)
                                .build()))
                        .into(targetView);
            } else {
                // Local paths are never rewritten, so imgUrl and url are the same string here.
                Glide.with(activity)
                        .load(new File(imgUrl))
                        .apply(centerCropOptions)
                        .into(targetView);
            }
        }
    }
    
    /**
     * 加载普通圆形图片
     * 
     * @param imgUrl 图片URL
     * @param imageView 目标ImageView
     */
    public void loadPlainImage(String imgUrl, ImageView imageView){
        if (TextUtils.isEmpty(imgUrl)) {
            imageView.setImageResource(R.drawable.ic_avatar_default);
        } else {
            imageView.setTag(imgUrl);
            if (isActivityInvalid()) {
                return;
            }
            Glide.with(activity)
                    .load(imgUrl)
                    .apply(circleOptions)
                    .into(imageView);
        }
    }
    
    /**
     * 带监听器的图片加载
     * 
     * @param imgUrl 图片URL
     * @param imageView 目标ImageView
     * @param rlOriginWrapper 原始容器视图
     */
    public void loadImageWithListener(String imgUrl, ImageView imageView,
                                    final RelativeLayout rlOriginWrapper) {

        // Glide.with runs without an Activity check here, and the view's tag is not set.
        Glide.with(activity)
                .asBitmap()
                .load(imgUrl)
                .listener(new RequestListener() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target target, boolean isFirstResource) {
                        // Returning false lets Glide go on as normal and show any error drawable
                        // on the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model,
                                                 Target target, DataSource dataSource,
                                                 boolean isFirstResource) {

                        // Returning false lets Glide place the bitmap into imageView as usual.
                        return false;
                    }
                })
                .into(imageView);
    }
    
    /**
     * 比特图加载回调接口
     */
    public interface BitmapCallback{
        /**
         * 比特图加载完成回调
         * 
         * @param bitmap 加载的比特图
         */
        void onBitmapLoaded(Bitmap bitmap);
    }
}
