// Stand-in for the BigImageViewer image preview (cc.shinichi.library), which no registry serves
// here: the preview screen, built in code. A pager of the images (loaded by Glide), the index,
// and the buttons the ImagePreview settings ask for: close, save into the folder, share.
package cc.shinichi.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import cc.shinichi.library.tool.image.ShareEnum;

public class ImagePreviewActivity extends Activity {
    private ImagePreview config;
    private ViewPager pager;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = ImagePreview.getInstance();
        if (config.originUrls.isEmpty()) {
            finish();
            return;
        }
        float dp = getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        pager = new ViewPager(this);
        pager.setAdapter(new Pages());
        pager.setCurrentItem(config.index);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (config.pageChangeListener != null) {
                    config.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                if (config.pageChangeListener != null) {
                    config.pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (config.pageChangeListener != null) {
                    config.pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (config.showCloseButton) {
            ImageView close = button(config.closeIconResId != 0 ? config.closeIconResId
                    : android.R.drawable.ic_menu_close_clear_cancel);
            close.setOnClickListener(v -> finish());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (48 * dp), (int) (48 * dp),
                    Gravity.TOP | Gravity.END);
            lp.setMargins(0, (int) (24 * dp), (int) (8 * dp), 0);
            root.addView(close, lp);
        }

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setPadding((int) (16 * dp), (int) (8 * dp), (int) (16 * dp), (int) (16 * dp));
        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setVisibility(config.showIndicator && config.originUrls.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        if (config.clickableSpan != null) {
            indicator.setOnClickListener(v -> config.clickableSpan.onClick(v));
        }
        bottom.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (config.showShareButton && config.shareListener != null) {
            ImageView share = button(android.R.drawable.ic_menu_share);
            share.setOnClickListener(v -> chooseShareTarget(current()));
            bottom.addView(share, new LinearLayout.LayoutParams((int) (48 * dp), (int) (48 * dp)));
        }
        if (config.showDownButton) {
            ImageView down = button(config.downIconResId != 0 ? config.downIconResId : android.R.drawable.ic_menu_save);
            down.setOnClickListener(v -> save(current()));
            bottom.addView(down, new LinearLayout.LayoutParams((int) (48 * dp), (int) (48 * dp)));
        }
        root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        updateIndicator(config.index);
    }

    private ImageView button(int icon) {
        ImageView view = new ImageView(this);
        view.setImageResource(icon);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return view;
    }

    private String current() {
        return config.originUrls.get(pager.getCurrentItem());
    }

    private void updateIndicator(int position) {
        indicator.setText((position + 1) + "/" + config.originUrls.size());
    }

    private void chooseShareTarget(final String url) {
        final ShareEnum[] targets = {ShareEnum.SINA, ShareEnum.QZONE, ShareEnum.QQ, ShareEnum.WEIXIN, ShareEnum.WEIXIN_FRIEND};
        String[] names = new String[targets.length];
        for (int i = 0; i < targets.length; i++) {
            names[i] = targets[i].name();
        }
        new AlertDialog.Builder(this)
                .setItems(names, (dialog, which) -> config.shareListener.share(url, targets[which]))
                .show();
    }

    // Fetches the image through Glide's cache and copies it into the folder, off the main thread.
    private void save(final String url) {
        final Context app = getApplicationContext();
        final String folder = !TextUtils.isEmpty(config.folderName) ? config.folderName
                : new File(app.getExternalFilesDir(null), "Pictures").getPath();
        new Thread(() -> {
            String message;
            try {
                File source = Glide.with(app).asFile().load(url).submit().get();
                File dir = new File(folder);
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new java.io.IOException("cannot create " + dir);
                }
                String name = Uri.parse(url).getLastPathSegment();
                if (TextUtils.isEmpty(name) || !name.contains(".")) {
                    name = System.currentTimeMillis() + ".jpg";
                }
                File target = new File(dir, name);
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                MediaScannerConnection.scanFile(app, new String[]{target.getPath()}, null, null);
                message = target.getPath();
            } catch (Exception e) {
                message = e.getMessage() == null ? e.toString() : e.getMessage();
            }
            final String text = message;
            runOnUiThread(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
        }).start();
    }

    private boolean onWifi() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return config.originUrls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final String origin = config.originUrls.get(position);
            final String thumb = config.thumbnailUrls.get(position);
            FrameLayout page = new FrameLayout(ImagePreviewActivity.this);
            // A plain ImageView fitted to the page, so this stub gives no pinch or double-tap zoom
            // as the library's big-image view does, and zoomTransitionDuration only times the
            // fade-in below rather than a zoom.
            final ImageView image = new ImageView(ImagePreviewActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            final View progress = progressView();
            page.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            image.setOnClickListener(v -> {
                if (config.bigImageClickListener != null) {
                    config.bigImageClickListener.onClick(v, origin);
                }
                if (config.enableClickClose) {
                    finish();
                }
            });
            if (config.enableDragClose) {
                image.setOnTouchListener(new DragToClose(page));
            }
            load(image, progress, origin, thumb);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    private void load(final ImageView image, final View progress, String origin, String thumb) {
        boolean hasThumb = !TextUtils.isEmpty(thumb);
        String url = origin;
        boolean withThumb = false;
        switch (config.loadStrategy) {
            case AlwaysThumb:
                url = hasThumb ? thumb : origin;
                break;
            case NetworkAuto:
            case Auto:
                url = onWifi() || !hasThumb ? origin : thumb;
                break;
            case Default:
                withThumb = hasThumb;
                break;
            default:
                break;
        }
        if (config.progressListener != null) {
            // The listener hears only 0 here and 100 in done; the library reports the original's
            // download percentage as it comes in.
            config.progressListener.progress(progress, 0);
        }
        RequestBuilder<Drawable> request = Glide.with(this).load(url);
        if (withThumb) {
            request = request.thumbnail(Glide.with(this).load(thumb));
        }
        if (config.errorPlaceHolder != 0) {
            request = request.error(config.errorPlaceHolder);
        }
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                done(progress);
                if (config.showErrorToast) {
                    Toast.makeText(ImagePreviewActivity.this, String.valueOf(model), Toast.LENGTH_SHORT).show();
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                           boolean isFirstResource) {
                done(progress);
                image.setAlpha(0f);
                image.animate().alpha(1f).setDuration(config.zoomTransitionDuration).start();
                return false;
            }
        }).into(image);
    }

    private void done(View progress) {
        if (config.progressListener != null) {
            config.progressListener.progress(progress, 100);
            config.progressListener.finish(progress);
        }
        progress.setVisibility(View.GONE);
    }

    // A bar and its percentage, under the ids pb_percent and tv_pb when the app's resources hold them.
    private View progressView() {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        TextView text = new TextView(this);
        text.setTextColor(Color.WHITE);
        int barId = getResources().getIdentifier("pb_percent", "id", getPackageName());
        int textId = getResources().getIdentifier("tv_pb", "id", getPackageName());
        bar.setId(barId != 0 ? barId : View.generateViewId());
        text.setId(textId != 0 ? textId : View.generateViewId());
        float dp = getResources().getDisplayMetrics().density;
        box.addView(bar, new LinearLayout.LayoutParams((int) (120 * dp), ViewGroup.LayoutParams.WRAP_CONTENT));
        box.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return box;
    }

    // Dragging a page up or down by a fifth of the screen closes the preview.
    private class DragToClose implements View.OnTouchListener {
        private final View page;
        private float downY;
        private boolean dragging;

        DragToClose(View page) {
            this.page = page;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getRawY();
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dy = event.getRawY() - downY;
                    if (Math.abs(dy) > 16 * getResources().getDisplayMetrics().density) {
                        dragging = true;
                        page.setTranslationY(dy);
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        float moved = Math.abs(page.getTranslationY());
                        if (moved > getResources().getDisplayMetrics().heightPixels / 5f) {
                            finish();
                        } else {
                            page.animate().translationY(0).setDuration(150).start();
                        }
                        dragging = false;
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }
    }
}
