/*
 * Full-screen viewer for one image or gif video, whose sources and gif size arrive as intent
 * extras. onCreate inflates the layout, reads the extras, finds the views and starts a load
 * through ImageLoader, taking the gif-video or plain image path by the isGifV flag. The gif view
 * and the video surface are sized by scaling the gif dimensions to the window's short side.
 * onConfigurationChanged reruns that sizing for whichever container is visible. The show helpers
 * move work to the UI thread.
 */
package com.belvinia.evnenia.activity;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.common.AppSession;
import com.belvinia.evnenia.image.ImageCache;
import com.belvinia.evnenia.image.ImageLoader;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.StatusBarUtil;
import com.belvinia.evnenia.view.BigImageView;
import com.belvinia.evnenia.view.CircleProgressView;
import com.belvinia.evnenia.view.GifImageView;

public class BigImageActivity extends BaseActivity {
    private String src;
    private String bigSrc;

    /**
     * Orientation at the last layout; onConfigurationChanged compares against it, so other
     * configuration changes neither reset nor resize the views.
     */
    private int lastOrientation;

    private ImageLoader imageLoader;
    private Handler handler;

    CircleProgressView circleProgress;
    BigImageView bigImage;
    GifImageView gifImage;
    SurfaceView surfaceView;
    LinearLayout imageContainer;
    LinearLayout surfaceContainer;
    ImageButton backButton;

    boolean unused;

    /**
     * Created with the activity instance and stopped and released only in onDestroy.
     */
    final MediaPlayer mediaPlayer = new MediaPlayer();
    boolean gifVideo;
    /**
     * Gif size in pixels from the gif_w and gif_h extras, 0 when absent, kept so a rotation can
     * recompute the layout.
     */
    int gifWidth;
    int gifHeight;

    /**
     * Returns the smaller of the window width and the window height minus the status bar;
     * 1080x1920 with a 63 px bar gives min(1080, 1857) = 1080.
     */
    private int getMaxImageSize() {
        int max = UiUtils.getWindowWidth(this);
        int height = UiUtils.getWindowHeight(this) - StatusBarUtil.getStatusBarHeight(this);
        // 取较小值
        if (max >= height) {
            max = height;
        }
        return max;
    }

    private void initState() {
        handler = new Handler();
        // initState runs twice in onCreate, once directly and once from initViews, so the second
        // pass releases the first loader before replacing it.
        if (imageLoader != null)
            imageLoader.release();
        imageLoader = new ImageLoader(this, handler);

        src = getIntent().getStringExtra("src");
        bigSrc = getIntent().getStringExtra("bigsrc");
        gifWidth = getIntent().getIntExtra("gif_w", 0);
        gifHeight = getIntent().getIntExtra("gif_h", 0);
        gifVideo = getIntent().getBooleanExtra("isGifV", false);
    }

    private void initViews() {
        initState();

        backButton = (ImageButton) findViewById(R.id.bottom_btn_back);
        bigImage = (BigImageView) findViewById(R.id.image_area);
        gifImage = (GifImageView) findViewById(R.id.gifview_videoview);
        imageContainer = (LinearLayout) findViewById(R.id.bigimage_scroll_layout);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
        surfaceView.setZOrderOnTop(true);

        surfaceContainer = (LinearLayout) findViewById(R.id.video_scroll_layout);
        circleProgress = (CircleProgressView) findViewById(R.id.circle_progress);
        circleProgress.setProgressBgColor(0xcfffffff);
    }

    private void bindListeners() {
        bigImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Runs after initViews, since the load is handed bigImage.
        loadImage(src, bigSrc);
        bigImage.setOnBackDownListener(new BackDownListener(this));
        imageContainer.setOnClickListener(new ContainerClickListener(this));
    }

    private void loadImage(String thumbSrc, String src) {
        String cachePath = AppSession.getCacheDir();

        // The cache path is keyed on the full-size source even on the gif-video branch, which
        // loads from the thumbnail source.
        String path = ImageCache.getFilePath(cachePath, src);
        ImageTarget target = new ImageTarget(this, path);

        if (gifVideo) {
            imageLoader.loadGifVideo(thumbSrc, cachePath, target, new GifLoadCallback(this));
        } else {
            imageLoader.loadImage(src, 0, bigImage, cachePath, target, new ImageLoadCallback(this));
        }
    }

    /**
     * Fits the gif to the max size along the short axis and scales the other side to keep the
     * aspect ratio. Portrait 1080 max with a 400x300 gif gives 1080x810. A zero gif_w or gif_h,
     * the extras' default, leaves the scaled side at WRAP_CONTENT.
     */
    final void layoutGif(int gif_w, int gif_h) {
        int scale_w, scale_h;

        boolean landscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (landscape) {
            scale_h = getMaxImageSize();
            // Multiplying before dividing keeps integer precision; landscape with max 1080 and a
            // 400x300 gif gives width 400*1080/300 = 1440, which the cap below turns into
            // WRAP_CONTENT.
            scale_w = gif_h > 0 ? gif_w * scale_h / gif_h : 0;
        } else {
            scale_w = getMaxImageSize();
            scale_h = gif_w > 0 ? gif_h * scale_w / gif_w : 0;
        }

        LayoutParams lp = (LayoutParams) gifImage.getLayoutParams();

        // If either scaled side exceeds the short side, both sides fall back to WRAP_CONTENT
        // instead of shrinking to fit.
        if (scale_w > getMaxImageSize() || scale_h > getMaxImageSize()) {
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = LayoutParams.WRAP_CONTENT;
        } else {
            lp.width = scale_w > 0 ? scale_w : LayoutParams.WRAP_CONTENT;
            lp.height = scale_h > 0 ? scale_h : LayoutParams.WRAP_CONTENT;
        }

        gifImage.setLayoutParams(lp);
        gifImage.setBackgroundColor(Color.TRANSPARENT);
        Drawable background = gifImage.getBackground();
        if (null != background)
            background.setAlpha(0);
    }

    /**
     * Same scaling as layoutGif for the video surface, but with no cap, so a scaled side larger
     * than the short side is applied as is; a zero gif size still leaves that side at
     * WRAP_CONTENT.
     */
    final void layoutSurface(int gif_w, int gif_h) {
        int scale_w, scale_h;

        boolean landscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (landscape) {
            scale_h = getMaxImageSize();
            scale_w = gif_h > 0 ? gif_w * scale_h / gif_h : 0;
        } else {
            scale_w = getMaxImageSize();
            scale_h = gif_w > 0 ? gif_h * scale_w / gif_w : 0;
        }

        LayoutParams lp = (LayoutParams) surfaceView.getLayoutParams();
        lp.width = scale_w > 0 ? scale_w : LayoutParams.WRAP_CONTENT;
        lp.height = scale_h > 0 ? scale_h : LayoutParams.WRAP_CONTENT;

        surfaceView.setLayoutParams(lp);
        surfaceView.setBackgroundColor(Color.TRANSPARENT);
        Drawable drawable = surfaceView.getBackground();
        if (drawable != null)
            drawable.setAlpha(0);
    }

    /**
     * runOnUiThread runs the runnable at once on the UI thread and posts it from any other thread,
     * so these helpers can be called from any thread.
     */
    final void showMessage(String text) {
        runOnUiThread(new ToastRunnable(this, text));
    }

    final void showLoadError(String message) {
        runOnUiThread(new LoadErrorRunnable(this, message));
    }

    private void showToast(String text) {
        runOnUiThread(new ShowToastRunnable(this, text));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a real orientation change resets the image and re-lays out the visible container,
        // checking the image container first.
        if (lastOrientation != newConfig.orientation) {
            bigImage.reset();
            lastOrientation = newConfig.orientation;
            if (imageContainer.getVisibility() == View.VISIBLE) {
                layoutGif(gifWidth, gifHeight);
            } else if (surfaceContainer.getVisibility() == View.VISIBLE) {
                layoutSurface(gifWidth, gifHeight);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bigphotoview);
        initState();
        initViews();
        bindListeners();

        // Recorded once setup is done, so the first rotation is compared against the starting
        // orientation.
        lastOrientation = getResources().getConfiguration().orientation;
    }

    @Override
    protected void onDestroy() {
        // Both the loader and the player are freed before the framework's own teardown.
        imageLoader.release();
        mediaPlayer.stop();
        mediaPlayer.release();
        super.onDestroy();
    }
}
