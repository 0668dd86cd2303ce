/*
 * Draws a filled circle in the banner colour, centred horizontally and raised `offset` pixels
 * above the view's top, and grows it with a 260 ms animation. As it grows, it tells
 * `DrawOverCallback` that an item's oval is drawn, so the caller can start the next item.
 * `resetOval` collapses the circle and the view's height back to zero.
 */
package com.belvinia.evnenia.view.swiperefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.belvinia.evnenia.R;

public class BackgroundOvalView extends View {
    private Paint paint;
    /**
     * Circle radius in pixels, set on every animation frame.
     */
    private int radius;
    /**
     * Vertical centre of the circle. It is zero or negative, so the centre sits at or above the
     * top edge.
     */
    private int offsetY;

    public DrawOverCallback getDrawOverCallback() {
        return drawOverCallback;
    }

    public void setDrawOverCallback(DrawOverCallback drawOverCallback) {
        this.drawOverCallback = drawOverCallback;
    }

    public DrawOverCallback drawOverCallback;

    public BackgroundOvalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BackgroundOvalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.bg_banner_color));
        paint.setAntiAlias(true);
    }

    /**
     * Needs layout params to exist. `getLayoutParams()` is dereferenced with no check.
     */
    public void resetOval() {
        radius = 0;
        offsetY = 0;
        getLayoutParams().height = 0;
        requestLayout();
    }

    public void animateOval(final int index, final int childHeight, final int offset) {
        // The centre sits `offset` px above the top and the radius starts at `offset`, so the
        // lowest visible point equals the animated value. For example, with offset 100 and a value
        // of 50, the centre is at y = -100 and the radius is 150, so the edge reaches y = 50.
        offsetY = 0 - offset;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, childHeight + 150);
        valueAnimator.setDuration(260);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            boolean notified = false;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                radius = offset + animatedValue;
                if (drawOverCallback != null) {
                    // The last item reports only on the frame whose value equals the end value,
                    // `childHeight + 150`. Every other item reports once, as soon as the value
                    // passes 70% of `childHeight`. With `childHeight` 200, that is any value above
                    // 140.
                    if (index == drawOverCallback.getCount() - 1) {
                        if (animatedValue == childHeight + 150) {
                            drawOverCallback.onItemDrawn(index);
                        }
                    } else {
                        if (animatedValue > childHeight * 0.7 && !notified) {
                            notified = true;
                            drawOverCallback.onItemDrawn(index);
                        }
                    }
                }
                // Schedules `onDraw` so the new radius is painted.
                postInvalidate();
            }
        });
        valueAnimator.start();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division: a width of 101 puts the centre at x = 50.
        canvas.drawCircle(getMeasuredWidth() / 2, offsetY, radius, paint);
    }


    public interface DrawOverCallback {
        /**
         * 当一次绘制执行完成时
         * @param index index
         */
        void onItemDrawn(int index);

        /**
         * 获取当前总共有多少个item
         * @return count
         */
        int getCount();
    }
}
