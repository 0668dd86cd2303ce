/*
 * Shows a full-screen, swipeable viewer for the large images passed in the launching Intent. The
 * Intent supplies "pics", "s_pics" and "currentIndex", and each image gets one page. Every page
 * first shows its cached thumbnail. Selecting a page loads it and its two neighbours, which share
 * per-index state in loadStates and progresses. That state feeds one circular progress view, which
 * only ever reflects currentIndex. Touches also pass through a gesture detector: a single tap
 * closes the viewer, and a long press opens an action sheet to save or share the current image.
 */
package com.belvinia.evnenia.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.ImageBrowseAdapter;
import app.config.StoragePaths;
import com.belvinia.evnenia.image.ImageCache;
import com.belvinia.evnenia.download.DownloadListener;
import com.belvinia.evnenia.image.ImageLoader;
import com.belvinia.evnenia.util.ImageUtil;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import dialog.ActionSheetDialog;
import com.belvinia.evnenia.view.CircleProgressView;
import com.belvinia.evnenia.view.ImageViewGroupSubview;
import com.belvinia.evnenia.util.ShareHelper;
import dialog.ShareDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 大图预览
 */
public class ImageBrowseActivity extends BaseActivity implements GestureDetector.OnGestureListener {
    ViewGroup bgContainer;

    private ViewPager viewPager; // 图片容器
    ImageBrowseAdapter adapter;// 适配器
    ArrayList<View> views = new ArrayList<View>();   //视图容器
    /**
     * A missing key counts as 0, and only state 0 starts a download, so a page that reached 1 or 2
     * is never requested again.
     */
    private HashMap<Integer, Integer> loadStates = new HashMap<Integer, Integer>(); // 记录每张图片的加载状态0:未加载,1:正在加载,2:已加载


    /**
     * A missing key is read as 100 by updateProgress, which hides the spinner.
     */
    private HashMap<Integer, Integer> progresses = new HashMap<Integer, Integer>(); // 记录每张图片的加载进度
    private GestureDetector gestureDetector;
    CircleProgressView progressView;

    ArrayList<String> pics; //大图地址
    ArrayList<String> smallPics; //缩略图地址
    /**
     * Index of the page whose progress is shown and which save and share act on; preloadAround
     * updates it.
     */
    int currentIndex;

    /**
     * Gets the same view objects in the same order as views. The adapter and the zoom reset use
     * this list, while loading uses views.
     */
    ArrayList<View> pageViews = new ArrayList<View>();  //pagerView view
    /**
     * Read once, when the activity object is constructed.
     */
    String cacheDir = StoragePaths.getCacheRootPath();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smallPics = getIntent().getStringArrayListExtra("s_pics");
        pics = getIntent().getStringArrayListExtra("pics");
        currentIndex = getIntent().getIntExtra("currentIndex", 0);
        // With no large images the activity finishes without inflating the layout or building any
        // page.
        if (pics == null || pics.size() < 1) {
            finish();
        } else {
            statusBarTint = false;
            setContentView(R.layout.image_browse);
            initViews();
            gestureDetector = new GestureDetector(this, this);
        }
    }

    private void initViews() {
        bgContainer = (ViewGroup) findViewById(R.id.bg_activity);
        viewPager = (ViewPager) findViewById(R.id.tabContent);
        progressView = (CircleProgressView) findViewById(R.id.progress_view);
        progressView.setProgressBgColor(0xCFFFFFFF);

        for (int i = 0; i < pics.size(); i++) {
            // smallPics is read with the index of pics, so it must hold at least as many entries.
            // The large image's extension decides whether the page gets a GIF view or a zoomable
            // view.
            final String url = smallPics.get(i);
            if (pics.get(i).endsWith(".gif")) {
                final GifImageView imageView = new GifImageView(activity);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                views.add(imageView);
                pageViews.add(imageView);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 0);
            } else {
                final ImageViewGroupSubview imageView = new ImageViewGroupSubview(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                views.add(imageView);
                pageViews.add(imageView);
                // The thumbnail is posted to the main handler, so it is drawn on a later pass of
                // the main loop, after initViews has returned. The full image loaded by loadPage
                // may replace it later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCachedBitmap(url, imageView);
                    }
                }, 0);
            }

        }

        adapter = new ImageBrowseAdapter(pageViews);
        viewPager.setAdapter(adapter);
        // The gap between pages is a tenth of the window width, e.g. 1080 px gives 108 px.
        viewPager.setPageMargin(UiUtils.getWindowWidth(activity) / 10);
        viewPager.setCurrentItem(currentIndex, true);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Only the two direct neighbours are reset, since a one-step swipe leaves one of them
            // as the page just viewed.
            @Override
            public void onPageSelected(int position) {
                //缩放回原状
                if (position - 1 >= 0 && pageViews.get(position - 1) instanceof ImageViewGroupSubview) {
                    ((ImageViewGroupSubview) pageViews.get(position - 1)).resetZoom();
                }
                if (position + 1 < pageViews.size() && pageViews.get(position + 1) instanceof ImageViewGroupSubview) {
                    ((ImageViewGroupSubview) pageViews.get(position + 1)).resetZoom();
                }
                preloadAround(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The listener is registered after setCurrentItem, so the starting page is never reported
        // to it and must be loaded here.
        preloadAround(currentIndex);
    }

    /**
     * When no thumbnail is cached nothing is set, and the page stays empty until the full image
     * arrives.
     */
    private void showCachedBitmap(String url, ImageView imageView) {
        Bitmap bitmap = ImageLoader.getCachedBitmap(url);
        if (bitmap != null) imageView.setImageBitmap(bitmap);
    }

    /**
     * 预加载当前position
     */
    private void preloadAround(int position) {
        // currentIndex is set first so the updateProgress calls inside loadPage compare against
        // the new page. For position 3, pages 3, 2 and 4 are requested, but only page 3's progress
        // can show.
        currentIndex = position;
        loadPage(position);
        loadPage(position - 1);
        loadPage(position + 1);
    }

    protected void loadPage(int position) {
        // Lets preloadAround pass -1 or pics.size() at the ends of the list without a check.
        if (position < 0 || position > pics.size() - 1) return; //超出范围，不做处理

        final String path = pics.get(position);
        //加载图片
        int state = loadStates.get(position) == null ? 0 : loadStates.get(position);
        if (state == 0) {
            loadImage(position, path, views.get(position)); //加载图片
        }
        // Runs even when no load starts, so returning to a page still downloading shows its last
        // stored progress.
        updateProgress(position);
    }

    private void updateProgress(int position) {
        // 99 and 100 both count as done. For example, progress 45 on the current page shows the
        // spinner at 45, while the same value on a neighbour changes nothing.
        int progress = progresses.get(position) == null ? 100 : progresses.get(position);
        if (position == currentIndex) {
            if (progress != 99 && progress != 100) {
                progressView.setVisibility(View.VISIBLE);
                progressView.setProgress(progress);
            } else {
                progressView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * result is the page index; every listener callback writes the two maps under that key.
     */
    private void loadImage(final int result, final String path, final View view) {
        //加载图片
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onProgress(int progress) {
                progresses.put(result, progress);
                updateProgress(result);
            }

            @Override
            public void onStart() {
                // Progress resets to 0, so the spinner appears as soon as the current page starts
                // downloading.
                loadStates.put(result, 1);
                progresses.put(result, 0);
                updateProgress(result);
            }

            @Override
            public void onFinish() {
                loadStates.put(result, 2);
                updateProgress(result);
            }
        };
        if (path.endsWith(".gif")) {

            // Before any download, a cached copy is shown when it exists and is non-empty;
            // otherwise the path itself is opened as a file. An IOException is only printed and
            // leaves the page blank.
            if (!StringUtils.isEmpty(cacheDir)) {
                String realPath = ImageCache.getFilePath(cacheDir, path);
                File dir                = new File(realPath);
                // 有可用缓存时先显示缓存文件
                File file = (dir.exists() && dir.length() > 0)?dir:new File(path);

                try {
                    GifDrawable drawable = new GifDrawable(file);
                    ((GifImageView)view).setImageDrawable(drawable);
                    if (!drawable.isPlaying()) {
                        drawable.start();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Remote GIFs are downloaded into cacheDir. A successful load replaces whatever the
            // local attempt showed, and a failure shows the default image.
            if (path.startsWith("http")) {
                new ImageLoader(this, new Handler()).loadGif(path, cacheDir, listener, new ImageLoader.LoadCallback() {
                    GifImageView imageView = (GifImageView) view;

                    @Override
                    public void onFailed() {
                        imageView.setImageResource(R.drawable.ic_main_list_default_image);
                    }

                    @Override
                    public void onLoaded(String filePath) {
                        try {
                            imageView.setBackgroundResource(0);
                            GifDrawable drawable = new GifDrawable(new File(filePath));
                            imageView.setImageDrawable(drawable);
                            if (!drawable.isPlaying()) {
                                drawable.start();
                            }
                        } catch (IOException e) {
                            // A file that downloads but can't be decoded gets the same default
                            // image as a failed download.
                            imageView.setImageResource(R.drawable.ic_main_list_default_image);
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            new ImageLoader(this, new Handler()).load(path, 0, (ImageView) view, cacheDir, listener, null);
        }
    }


    /**
     * 触摸事件交给手势检测处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every event before normal dispatch, and its result is ignored, so
        // paging and zooming keep working alongside taps and long presses.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // Skips opening the dialog while the activity is closing.
        if (isFinishing()) {
            return;
        }
        // With the managed-dialog API, onCreateDialog builds the action sheet only on first use
        // and reuses it afterwards.
        showDialog(1);

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Any single tap, on any page, closes the viewer.
        finish();
        return false;
    }

    protected void refreshViews() {
        viewPager.postInvalidate();
    }

    @Override
    public void finish() {
        super.finish();
        // The closing animation is set right after super.finish(), so every close path, including
        // back, uses it.
        overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                ActionSheetDialog actionSheet = new ActionSheetDialog(this);
                actionSheet.setItems(new String[]{getString(R.string.chat_img_save),
                        getString(R.string.str_share_img)});
                actionSheet.setOnItemClickListener(new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        switch (index) {
                            case 0: {
                                saveImage();
                            }
                            break;
                            case 1: {
                                // currentIndex is read at click time, so the cached sheet always
                                // shares the page on screen.
                                ShareDialog shareDialog = new ShareDialog(ImageBrowseActivity.this, pics.get(currentIndex));
                                shareDialog.setShareListener((name, type) -> ShareHelper.getInstance(ImageBrowseActivity.this).share(name, type));
                                shareDialog.show();
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });
                dialog = actionSheet;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Only paths starting with "http" are saved; any other path does nothing. Any exception is
     * printed and swallowed.
     */
    private void saveImage() {
        try {
            String path = pics.get(currentIndex);
            if (path.startsWith("http")) {
                ImageUtil.downloadImageAsync(this, path, new ImageUtil.DownloadCallback() {
                    @Override
                    public void onResult(boolean succeed, String savePath) {
                        // Both toasts go through runOnUiThread, so they run on the main thread
                        // whichever thread delivers the callback.
                        if (succeed) {
                            // The toast shows the image cache directory rather than savePath.
                            String path = StoragePaths.getImageCacheDir();
                            // Drops the first 7 characters, "/sdcard", and keeps the slash, e.g.
                            // "/sdcard/evnenia/" becomes "/evnenia/". The check ignores case.
                            if (path != null && path.toLowerCase().startsWith("/sdcard/")) {
                                path = path.substring(7, path.length());
                            }
                            final String finalPath = path;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showFormat(ImageBrowseActivity.this, R.string.toast_web_save_image_succeed, finalPath);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(ImageBrowseActivity.this, R.string.toast_web_save_image_fail);
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
