package com.belvinia.evnenia.view.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belvinia.evnenia.R;

/**
 * The top counterpart of BottomWaveView: while pulling down, a bulge grows from the top edge;
 * past startY the pull counts as long (LongLoadListener hears true, and false when it comes back
 * under). After release a small circle follows the content back, and while refreshing it bobs
 * under the top edge.
 */
public class TopWaveView extends View {

    public interface LongLoadListener {
        void onLongLoad(boolean isLong);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LongLoadListener longLoadListener;
    private int startY = 192;
    private int waveHeight;
    private boolean isLong;
    private boolean backing;
    private float circleY;
    private float circleRadius;
    private ValueAnimator loopAnimator;

    public TopWaveView(Context context) {
        this(context, null);
    }

    public TopWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(getResources().getColor(R.color.text_thinner));
    }

    public void setLongLoad(LongLoadListener listener) {
        longLoadListener = listener;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    /** The pull moved: waveHeight is the content's offset, progress its share of the trigger distance. */
    public void updatePull(int waveHeight, float progress) {
        stopLoop();
        backing = false;
        this.waveHeight = (int) (progress * startY);
        boolean longPull = waveHeight > startY;
        if (longPull != isLong) {
            isLong = longPull;
            if (longLoadListener != null) {
                longLoadListener.onLongLoad(longPull);
            }
        }
    }

    /** The content is going back; top is its offset, progress what is left of the pull. */
    public void startRelease(int top, float progress) {
        stopLoop();
        backing = true;
        circleY = top / 2f;
        circleRadius = progress * 3f / 4f * 30;
        postInvalidate();
    }

    /** Clears the drawing once the content is back. */
    public void stopRelease() {
        stopLoop();
        backing = false;
        waveHeight = 0;
        circleRadius = 0;
        if (isLong) {
            isLong = false;
            if (longLoadListener != null) {
                longLoadListener.onLongLoad(false);
            }
        }
        postInvalidate();
    }

    /** Bobs the circle while refreshing, until stopRelease. */
    public void startLoop() {
        stopLoop();
        backing = true;
        circleRadius = 30;
        loopAnimator = ValueAnimator.ofInt(startY / 2 - 10, startY / 2 + 10);
        loopAnimator.setRepeatMode(ValueAnimator.REVERSE);
        loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loopAnimator.setDuration(500);
        loopAnimator.addUpdateListener(animation -> {
            circleY = (int) animation.getAnimatedValue();
            postInvalidate();
        });
        loopAnimator.start();
    }

    private void stopLoop() {
        if (loopAnimator != null) {
            loopAnimator.cancel();
            loopAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() / 2;
        if (backing) {
            if (circleRadius > 0) {
                canvas.drawCircle(centerX, circleY, circleRadius, paint);
            }
            return;
        }
        // A circle through both top corners whose lowest point sits waveRadius under the top.
        int waveRadius = waveHeight + 1;
        float ringRadius = (centerX * (float) centerX + waveRadius * (float) waveRadius) / (2f * waveRadius);
        canvas.drawCircle(centerX, waveRadius - ringRadius, ringRadius, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }
}
