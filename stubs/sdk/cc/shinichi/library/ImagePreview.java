// Stand-in for the BigImageViewer image preview (cc.shinichi.library), which no registry serves
// here: collects what to show and how, then opens ImagePreviewActivity (built in code) on it.
package cc.shinichi.library;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;

import java.util.ArrayList;
import java.util.List;

import cc.shinichi.library.view.listener.OnBigImageClickListener;
import cc.shinichi.library.view.listener.OnBigImagePageChangeListener;
import cc.shinichi.library.view.listener.OnBigImageShareListener;
import cc.shinichi.library.view.listener.OnOriginProgressListener;

public class ImagePreview {
    /** The progress view: a bar with the percentage beside it. */
    public static final int PROGRESS_THEME_CIRCLE_TEXT = 1;

    public enum LoadStrategy {
        /** The thumbnail first, then the original. */
        Default,
        AlwaysOrigin,
        AlwaysThumb,
        /** The original on Wi-Fi, else the thumbnail. */
        NetworkAuto,
        Auto
    }

    private static ImagePreview instance;

    Context context;
    final List<String> originUrls = new ArrayList<>();
    final List<String> thumbnailUrls = new ArrayList<>();
    int index;
    ClickableSpan clickableSpan;
    LoadStrategy loadStrategy = LoadStrategy.Default;
    String folderName;
    int zoomTransitionDuration = 200;
    boolean enableClickClose = true;
    boolean enableDragClose;
    /**
     * Stored only: this stub's preview screen never reads it, while the library's drag-to-close
     * honours it for a zoomed image.
     */
    boolean enableDragCloseIgnoreScale;
    boolean showCloseButton;
    boolean showDownButton = true;
    boolean showErrorToast;
    boolean showIndicator = true;
    boolean showShareButton;
    int closeIconResId;
    int downIconResId;
    int errorPlaceHolder;
    int progressTheme;
    OnBigImageClickListener bigImageClickListener;
    OnBigImageShareListener shareListener;
    OnBigImagePageChangeListener pageChangeListener;
    OnOriginProgressListener progressListener;

    public static synchronized ImagePreview getInstance() {
        if (instance == null) {
            instance = new ImagePreview();
        }
        return instance;
    }

    public ImagePreview setContext(Context context) {
        reset();
        this.context = context;
        return this;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreview setImage(String originUrl, String thumbnailUrl) {
        originUrls.clear();
        thumbnailUrls.clear();
        originUrls.add(originUrl);
        thumbnailUrls.add(thumbnailUrl == null ? "" : thumbnailUrl);
        return this;
    }

    /** Originals and their thumbnails by position; a missing thumbnail shows the original. */
    public ImagePreview setImageList(List<String> originList, List<String> thumbnailList) {
        originUrls.clear();
        thumbnailUrls.clear();
        for (int i = 0; i < originList.size(); i++) {
            originUrls.add(originList.get(i));
            thumbnailUrls.add(thumbnailList != null && i < thumbnailList.size() && thumbnailList.get(i) != null
                    ? thumbnailList.get(i) : "");
        }
        return this;
    }

    /** Tapping the page indicator runs this span. */
    public ImagePreview setClickableSpan(ClickableSpan span) {
        this.clickableSpan = span;
        return this;
    }

    public ImagePreview setLoadStrategy(LoadStrategy strategy) {
        this.loadStrategy = strategy;
        return this;
    }

    /** The folder that the download button saves into. */
    public ImagePreview setFolderName(String folderName) {
        this.folderName = folderName;
        return this;
    }

    public ImagePreview setZoomTransitionDuration(int millis) {
        this.zoomTransitionDuration = millis;
        return this;
    }

    public ImagePreview setEnableClickClose(boolean enable) {
        this.enableClickClose = enable;
        return this;
    }

    public ImagePreview setEnableDragClose(boolean enable) {
        this.enableDragClose = enable;
        return this;
    }

    public ImagePreview setEnableDragCloseIgnoreScale(boolean enable) {
        this.enableDragCloseIgnoreScale = enable;
        return this;
    }

    public ImagePreview setShowCloseButton(boolean show) {
        this.showCloseButton = show;
        return this;
    }

    public ImagePreview setShowDownButton(boolean show) {
        this.showDownButton = show;
        return this;
    }

    public ImagePreview setShowErrorToast(boolean show) {
        this.showErrorToast = show;
        return this;
    }

    public ImagePreview setShowIndicator(boolean show) {
        this.showIndicator = show;
        return this;
    }

    public ImagePreview setShowShareButton(boolean show) {
        this.showShareButton = show;
        return this;
    }

    public ImagePreview setCloseIconResId(int resId) {
        this.closeIconResId = resId;
        return this;
    }

    public ImagePreview setDownIconResId(int resId) {
        this.downIconResId = resId;
        return this;
    }

    public ImagePreview setErrorPlaceHolder(int resId) {
        this.errorPlaceHolder = resId;
        return this;
    }

    public ImagePreview setBigImageClickListener(OnBigImageClickListener listener) {
        this.bigImageClickListener = listener;
        return this;
    }

    public ImagePreview setBigImageShareListener(OnBigImageShareListener listener) {
        this.shareListener = listener;
        return this;
    }

    public ImagePreview setBigImagePageChangeListener(OnBigImagePageChangeListener listener) {
        this.pageChangeListener = listener;
        return this;
    }

    /**
     * The first argument is stored but never read; the stub's preview always builds its own bar
     * and text, where the library inflates the given layout resource as the progress view.
     */
    public ImagePreview setProgressLayoutId(int progressTheme, OnOriginProgressListener listener) {
        this.progressTheme = progressTheme;
        this.progressListener = listener;
        return this;
    }

    /** Opens the preview; a limit above 0 shows only that many images. */
    public void start(int limit) {
        // With no context or no images this stub simply returns, and an index out of range is
        // clamped to the list just below; the library throws IllegalArgumentException in these
        // cases instead.
        if (context == null || originUrls.isEmpty()) {
            return;
        }
        if (limit > 0) {
            while (originUrls.size() > limit) {
                originUrls.remove(originUrls.size() - 1);
                thumbnailUrls.remove(thumbnailUrls.size() - 1);
            }
        }
        index = Math.max(0, Math.min(index, originUrls.size() - 1));
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    void reset() {
        context = null;
        originUrls.clear();
        thumbnailUrls.clear();
        index = 0;
        clickableSpan = null;
        loadStrategy = LoadStrategy.Default;
        folderName = null;
        zoomTransitionDuration = 200;
        enableClickClose = true;
        enableDragClose = false;
        enableDragCloseIgnoreScale = false;
        showCloseButton = false;
        showDownButton = true;
        showErrorToast = false;
        showIndicator = true;
        showShareButton = false;
        closeIconResId = 0;
        downIconResId = 0;
        errorPlaceHolder = 0;
        progressTheme = 0;
        bigImageClickListener = null;
        shareListener = null;
        pageChangeListener = null;
        progressListener = null;
    }
}
