/*
 * Shows a blurred, slowly pulsing backdrop. On construction the layout is inflated and a bundled
 * light background is decoded, then BlurTask blurs it on a worker thread. When that finishes on
 * the UI thread, the result becomes the background of the image view, which then fades between two
 * faint alpha levels until it is no longer shown.
 */
package com.belvinia.evnenia.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.FastBlur;

public class SharekView extends LinearLayout {
    private Context context;
    private ImageView backgroundView;
    /**
     * Static, so every SharekView instance shares the latest blurred result; it is assigned each
     * time a blur finishes.
     */
    private static Bitmap blurredBitmap = null;

    public SharekView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);

    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);

        View v = inflater.inflate(R.layout.share_k_view, this, true);

        backgroundView = (ImageView) v.findViewById(R.id.share_k_view_background);


        Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.light_background);

        new BlurTask(backgroundView).execute(source);
    }

    /**
     * Held in a field so the update listener can cancel it; the listener then sets the field back
     * to null.
     */
    ObjectAnimator alphaAnimator = null;

    private void startAlphaAnimation(View target) {
        // Alpha runs from 0.25 down to 0.01 over 3.3 s and then back again, for up to 10000
        // repeats; each frame checks isShown and cancels once the target is hidden or detached.
        alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", .25f, .01f);
        alphaAnimator.setDuration(3300);
        alphaAnimator.setRepeatCount(10000);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                if (target.isShown()) {
                    target.setAlpha(alpha);
                } else {
                    alphaAnimator.cancel();
                    alphaAnimator = null;
                }
            }
        });
        alphaAnimator.start();
    }


    class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {
        private View targetView;

        public BlurTask(View targetView) {
            this.targetView = targetView;
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            return blurBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            applyBlurredBackground(bitmap);
        }

        protected void applyBlurredBackground(Bitmap bitmap) {
            blurredBitmap = bitmap;
            targetView.setBackground(new BitmapDrawable(bitmap));
            // Alpha starts at 0, so the background stays invisible until the animator's first
            // frame sets it to 0.25.
            targetView.setAlpha(0f);
            startAlphaAnimation(targetView);
            super.onPostExecute(bitmap);
        }


        protected Bitmap blurBitmap(Bitmap... params) {
            Bitmap in = params[0];

            // Shrinking each side by a factor of 30 makes the radius-15 blur cheap and, once
            // stretched back as a background, very soft; for example, 1080×1920 becomes 36×64. The
            // source must be at least 30 px on each side, because createScaledBitmap rejects a
            // zero width or height.
            Bitmap scaledDown = Bitmap.createScaledBitmap(in, in.getWidth() / 30, in.getHeight() / 30, false);

            return FastBlur.fastBlur(scaledDown, 15, true);


        }
    }

    public SharekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

}
