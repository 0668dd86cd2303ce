/*
 * Shows a blurred copy of the double_disk drawable behind an image and makes it pulse. init
 * decodes the drawable and hands it to BlurTask, which shrinks and blurs it on a worker thread. On
 * the main thread the task then sets the result as the image's background and starts the alpha
 * animation. The animator exists only after that point, and the attach and detach callbacks
 * restart or cancel it.
 */
package com.belvinia.evnenia.mine.view;

import android.animation.ObjectAnimator;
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
    /**
     * Stays null until BlurTask finishes, which is why the window callbacks check it.
     */
    ObjectAnimator animator = null;
    private ImageView imageView ;

    public SharekView(Context context) {
        super(context);
        init(context);
    }

    public SharekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SharekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * Static, so all instances share it; each finished blur overwrites it.
     */
    private static Bitmap cachedBlurred;
    private void init(Context context){
        this.context = context ;
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.share_view,this,true);
        imageView = (ImageView) rootView.findViewById(R.id.image) ;
        Bitmap origin = BitmapFactory.decodeResource(getResources(),R.drawable.double_disk);

        BlurTask blurTask = new BlurTask(imageView);


        // doInBackground runs on a worker thread and onPostExecute runs on the main thread, where
        // views may be touched.
        blurTask.execute(origin);

    }
    private void startPulse(View imageView){
        // Fades between 0.25 and 0.01; with REVERSE each run goes the other way, and 10000 repeats
        // of 3300 ms last 10001 × 3.3 s ≈ 33003 s, about 9 hours.
        animator = ObjectAnimator.ofFloat(imageView,"alpha",0.25f,0.01f);
        animator.setDuration(3300);
        animator.setRepeatCount(10000);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.addUpdateListener(new PulseUpdateListener(this, imageView));
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancel on detach leaves isStarted false, so reattaching starts the pulse again from
        // its beginning.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before detaching so the animator stops updating a view that is off screen.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    class BlurTask extends AsyncTask<Bitmap,Void,Bitmap> {
        private View view ;
        public BlurTask(View view){
            this.view = view ;
        }
        /**
         * For example, a 600 × 300 source becomes 20 × 10 by integer division; each side must be
         * at least 30 px, because a side of 0 is rejected by createScaledBitmap.
         */
        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            // shrink first so the blur is cheap
            Bitmap sentBitmap = Bitmap.createScaledBitmap(bitmaps[0], bitmaps[0].getWidth() / 30, bitmaps[0]
                    .getHeight() / 30, false);
            Bitmap bitmap = FastBlur.fastBlur(sentBitmap, 15, true);
            return bitmap ;

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            cachedBlurred = bitmap ;
            view.setBackground(new BitmapDrawable(bitmap));
            // Starts fully transparent; the animator's first frame then sets alpha to 0.25.
            view.setAlpha(0);
            startPulse(view);
            super.onPostExecute(bitmap);
        }
    }
}
