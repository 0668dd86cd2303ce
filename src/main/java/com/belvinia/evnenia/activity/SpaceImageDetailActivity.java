/*
 * Shows a tapped image full-screen: it zooms the image from where it sat on the calling screen,
 * loads it, and places a faint blurred copy behind it. onCreate reads the start position, size and
 * URL from the intent and starts the enter animation. Loading happens in two steps. The first
 * Glide load fetches a default-size bitmap into imageView, stores it in the bitmap field, starts
 * BlurTask on it and messages the handler. The handler then loads a screen-fitting version, using
 * the stored bitmap as its placeholder. A tap closes the screen; a long press opens a save/share
 * menu.
 */
package com.belvinia.evnenia.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.common.AppPreferences;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.util.FastBlur;
import com.belvinia.evnenia.util.ImageUrlUtils;
import com.belvinia.evnenia.util.ShareHelper;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.dialog.BottomListDialog;

import app.analytics.EventLogger;
import app.image2.ImageDownloader;
import app.util.PermissionUtils;
import toolkit.ScreenUtils;
import dialog.ShareDialog;

public class SpaceImageDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Default-size bitmap from the first load, kept so the second load can show it as its
     * placeholder; it stays null until that load succeeds.
     */
    private Bitmap bitmap;

    /**
     * Runs a blur off the main thread and shows the result in the view it was built with (blurView
     * here), fading it in from 0.2 alpha.
     */
    class BlurTask extends AsyncTask{
        private ImageView imageView;
        public BlurTask(ImageView imageView) {
            this.imageView = imageView;
        }

        protected Bitmap blur(Bitmap... params) {
            Bitmap inputBitmap = params[0];
            // Shrinks the bitmap to a tenth in each dimension before blurring, which makes the
            // blur cheaper and wider in effect; for example 1080x720 becomes 108x72 and is then
            // blurred with radius 10.
            inputBitmap = Bitmap.createScaledBitmap(inputBitmap, inputBitmap.getWidth() / 10, params[0].getHeight() / 10, false);
            return FastBlur.fastBlur(inputBitmap, 10, true);
        }


        /**
         * Runs on the main thread through onPostExecute; it starts the view at 0.2 alpha so the
         * value matches where fadeInView's animation begins.
         */
        protected void showBlurred(Bitmap bitmap) {
            imageView.setAlpha(0.2f);
            imageView.setImageDrawable(new BitmapDrawable(bitmap));
            fadeInView(imageView);
            super.onPostExecute(bitmap);

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return blur((Bitmap[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showBlurred((Bitmap) o);
        }
    }



    private int startX;
    private int startY;
    private int imageWidth;
    private int imageHeight;
    private String imgUrl;
    private String fromPage;
    private Subject subject;
    private String ctFromPage;
    private int linkId;
    private Link link;

    private ImageView imageView;
    private ImageView blurView;

    /**
     * Created on the main thread, so handleMessage runs there and may start Glide and touch
     * imageView; any message starts the second, screen-fitting load.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String fitToScreenUrl = ImageUrlUtils.fitToScreenUrl(imgUrl);
            Glide.with(SpaceImageDetailActivity.this)
                    .load(fitToScreenUrl)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .error(R.drawable.loading_failed_drawable)
                            .placeholder(new BitmapDrawable(bitmap)))
                    .listener(new RequestListener<Drawable>() {
                        // Both callbacks return false, so Glide still applies the error drawable
                        // or the loaded image to imageView itself.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imageView);
        }
    };

    /**
     * Used for both imageView and blurView, so a tap anywhere on the image or its backdrop closes
     * the screen with the zoom-out transition.
     */
    @Override
    public void onClick(View v) {
        finish();
        overridePendingTransition(R.anim.none, R.anim.zoom_exit);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.none,R.anim.zoom_exit);
    }


    /**
     * Animates alpha from 0.2 to 1.0 over 550 ms; the update listener also writes each animated
     * value to the view directly.
     */
    private void fadeInView(View view){
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.2f, 1.0f);
        alpha.setDuration(550);
        alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha((Float)animation.getAnimatedValue());
            }
        });
        alpha.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_image_detail);
        // Every extra falls back to 0 or null when missing; a width of 0 would make the enter
        // scale a division by zero.
        startX = getIntent().getIntExtra("locationX",0);
        startY = getIntent().getIntExtra("locationY",0);
        imageWidth = getIntent().getIntExtra("width",0);
        imageHeight = getIntent().getIntExtra("height",0);
        imgUrl = getIntent().getStringExtra("imgUrl");
        fromPage = getIntent().getStringExtra("fromPage");
        subject = (Subject) getIntent().getSerializableExtra("ct_subject");
        ctFromPage = getIntent().getStringExtra("ct_fromPage");
        link = (Link) getIntent().getSerializableExtra("link");
        // A missing link gives linkId 0, which skips the click event below.
        linkId = link != null ? link.getId() : 0;
        blurView = findViewById(R.id.blur_img_view);
        imageView = findViewById(R.id.activity_space_image_detail_img_view);

        // Clicks are set on both views because blurView covers the area around the image.
        imageView.setOnClickListener(this);
        blurView.setOnClickListener(this);

        if (linkId != 0) {
            EventLogger.logEvent("click", link, fromPage);
        }

        // The first load uses the default-size URL; the screen-fitting URL is requested later by
        // the handler.
        String fitToScreenUrl = ImageUrlUtils.toDefaultSizeUrl(imgUrl);
        // The Glide load runs only when no-image mode is off.
        if (!AppPreferences.isNoImageMode(this)) {
            Glide.with(this)
                    .asBitmap()
                    .load(fitToScreenUrl)
                    .apply(new RequestOptions().centerCrop()
                            .error(R.drawable.loading_failed_drawable)
                            .placeholder(R.drawable.loading_failed_drawable))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Stored before messaging the handler so that the handler's
                            // placeholder already has a bitmap.
                            bitmap = resource;
                            // Blurs the same bitmap into blurView in the background.
                            new BlurTask(blurView).execute(new Bitmap[]{resource});
                            // Returning false afterwards lets Glide still put this bitmap into
                            // imageView.
                            handler.sendEmptyMessage(0);
                            return false;
                        }
                    })
                    .into(imageView);
        }

        // Returns false, so the long press is not reported as consumed.
        imageView.setOnLongClickListener(v -> {
            if (!SpaceImageDetailActivity.this.isFinishing()) {
                showDialog(1);
            }
            return false;
        });

        playEnterAnimation();
    }

    /**
     * True from start to end or cancel of the enter animation.
     */
    boolean animating;

    // Moves and scales the image from its start position towards the screen centre
    private void playEnterAnimation() {
        imageView.setVisibility(View.VISIBLE);
        blurView.setVisibility(View.VISIBLE);
        // The image is placed at its size and position from the calling screen, so the animation
        // starts exactly over the thumbnail.
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        int screenWidth = UiUtils.getWindowWidth(this);
        int screenHeight = UiUtils.getWindowHeight(this);
        layoutParams.leftMargin = startX;
        layoutParams.topMargin = startY;
        imageView.setLayoutParams(layoutParams);
        // Target margins centre the unscaled image; for example a 1080-wide window and a 360-wide
        // image give leftEnd 360.
        final int leftEnd = (screenWidth - imageWidth) / 2;
        final int topEnd = (screenHeight - imageHeight) / 2;
        // Ratio of the shorter screen side to the image width; with a 1080 minimum side and a
        // 360-wide image, scale is 3.
        final float scale = ScreenUtils.getMinScreenSize(this) * 1.0f / layoutParams.width;


        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1.0f);
        valueAnimator.setDuration(350);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                if (value instanceof Float) {
                    Float restPercent = (Float) value;
                    // At fraction 0 this is 1 (original size) and at 1 it is scale; with scale 3
                    // and fraction 0.5 the image is drawn at 2x.
                    float restScal = scale + (1 - scale) * (1 - restPercent);
                    imageView.setScaleX(restScal);
                    imageView.setScaleY(restScal);


                    // Margins move linearly from start to centre; startX 100 and leftEnd 360 give
                    // a margin of 230 at fraction 0.5.
                    layoutParams.leftMargin = (int) (startX + (leftEnd - startX) * restPercent);
                    layoutParams.topMargin = (int) (startY + (topEnd - startY) * restPercent);
                    imageView.setLayoutParams(layoutParams);

                }
            }
        });

        // Keeps animating in step with the animator's state, including a cancel.
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                animating = true;
            }
        });
        valueAnimator.start();
    }

    private void saveImage() {
        try {
            // Only URLs beginning with "http" (which includes https) can be saved; other URLs do
            // nothing.
            if (!imgUrl.startsWith("http")) {
                return;
            }
            // The download runs only in the callback passed to the permission request.
            PermissionUtils.requestStoragePermission(this, () -> {
                ImageDownloader.saveImage(SpaceImageDetailActivity.this, imgUrl);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 1 is the long-press menu. Activity's managed-dialog mechanism builds it on the first
        // showDialog(1) and reuses it after that.
        switch (id) {
            case 1:
                BottomListDialog bottomListDialog = new BottomListDialog(this);
                // Item order defines the indices handled below: 0 saves, 1 shares.
                bottomListDialog.setItems(new String[]{this.getString(R.string.save_pic), this.getString(R.string.share)});
                bottomListDialog.setOnItemSelectListener(which -> {
                    switch (which) {
                        case 0:
                            // Save requests storage permission and then calls saveImage, which
                            // checks the URL and makes its own permission request.
                            PermissionUtils.requestStoragePermission(this, this::saveImage);
                            break;
                        case 1:
                            ShareDialog shareDialog = new ShareDialog(SpaceImageDetailActivity.this, imgUrl);
                            shareDialog.setShareListener((name, type) -> {
                                ShareHelper.getInstance(this).share(name, type);
                            });
                            shareDialog.show();
                            break;
                        default:
                            break;
                    }
                });
                return bottomListDialog;
        }
        return super.onCreateDialog(id);
    }
}
