/*
 * Draws one filled circle in the text_thinner colour, whose shape follows a pull from the bottom
 * edge. updatePull sets waveHeight, and onDraw turns it into a circular cap rising from the
 * bottom. Once the cap passes startY, onDraw starts a short fill animation that turns it into a
 * small ball. After that, the ball can bob in a loop (startLoop) or be drawn at a release position
 * (startRelease). The backing flag picks the release branch in onDraw. circleY and circleRadius
 * are shared between the animators and onDraw. onDraw reads the sizes cached in onLayout, so they
 * are 0 until the first layout.
 */
package com.belvinia.evnenia.view.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belvinia.evnenia.R;

public class BottomWaveView extends View {

    private Paint paint;
    private int animatedValue;
    /**
     * Cap height, in px, above which onDraw switches from the cap to the fill animation; it also
     * shifts the ball in that branch and sets the fill and loop ranges.
     */
    int startY = 192;
    private int waveHeight;
    /**
     * Reference height for the fill and loop positions; with 200, the ball's resting line is
     * measuredHeight - 300.
     */
    int fullHeight = 200;
    /**
     * Set on the first fill update and cleared when the cap drops back to startY or below, so
     * onDraw does not restart the fill while one is running.
     */
    private boolean filling = false;
    int measuredWidth, measuredHeight;
    int waveRadius;
    int ringRadius;
    int startRadius;
    int baseY = 200;
    int centerX;
    private boolean backing;
    /**
     * Ball geometry written by startRelease, startFill and startLoop; onDraw reads it only in its
     * ball branches.
     */
    float circleRadius;
    float circleY;
    ValueAnimator fillAnimator;
    ValueAnimator loopAnimator;

    public void setBacking(boolean backing) {
        this.backing = backing;
    }

    public void onFillEnd() {
    }

    public void stopLoop() {
        if (loopAnimator != null) {
            loopAnimator.cancel();
            loopAnimator = null;
        }
    }

    public void setLongLoad(LongLoadListener longLoad) {


    }

    public interface LongLoadListener {
    }

    public BottomWaveView(Context context) {
        this(context, null);
        initPaint();
    }

    public BottomWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public BottomWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.text_thinner));
        paint.setAntiAlias(true);
    }


    public void startRelease(int startY, float progress) {
        stopLoop();
        setBacking(true);
        // Cancelling the loop first keeps its listener from overwriting these values. The radius
        // scales with progress, e.g. progress 1 gives 1 * 3 / 4 * 30 = 22.5 px.
        circleY = measuredHeight + startY + 192;
        circleRadius = progress * 3f / 4f * 30;
        postInvalidate();
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public int getStartY() {
        return startY;
    }

    public void updatePull(int waveHeight, float progress) {
        setBacking(false);
        // Only progress sets the height: progress 0.5 gives 96 px, and the passed waveHeight is
        // not read.
        this.waveHeight = (int) (progress * 192);
    }

    public int getWaveHeight() {
        return waveHeight;
    }

    public void startFill() {
        // With startY 192 and fullHeight 200, the range runs from measuredHeight - 323 to
        // measuredHeight - 300, so the line moves 23 px down over 580 ms.
        final int fillStart = measuredHeight - fullHeight * 3 / 2 - (fullHeight - startY + 15);
        fillAnimator = ValueAnimator.ofInt(fillStart, measuredHeight - fullHeight * 3 / 2);
        fillAnimator.setDuration(580);
        fillAnimator.addUpdateListener(animation -> {
            filling = true;
            animatedValue = (int) animation.getAnimatedValue();
            // The divisor is fullHeight - startY, 8 px with the defaults, so progress reaches 1
            // after 8 of the 23 px. The radius shrinks linearly from the cap's ring radius to 0,
            // then becomes a fixed 30 px and the animator is cancelled.
            float progress = (animatedValue - fillStart) / (float) (fullHeight - startY);
            if (progress < 1) {
                circleRadius = startRadius * (1 - progress);
            } else {
                circleRadius = 30;
                fillAnimator.cancel();
            }

            // Subtracting the radius keeps the ball's bottom on the animated line.
            circleY = animatedValue - circleRadius;
            postInvalidate();
        });
        fillAnimator.start();
    }

    public void startLoop() {
        // With the defaults the value runs from -22 to -2, so circleY moves between measuredHeight
        // - 300 and measuredHeight - 320. It reverses forever every 500 ms, a 20 px bob.
        final int startValue = fullHeight - startY - 30;
        loopAnimator = ValueAnimator.ofInt(startValue, fullHeight - startY - 10);
        loopAnimator.setRepeatMode(ValueAnimator.REVERSE);
        loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loopAnimator.setDuration(500);
        loopAnimator.addUpdateListener(animation -> {
            animatedValue = (int) animation.getAnimatedValue();

            circleY = measuredHeight - fullHeight * 3 / 2 + (startValue - animatedValue);
            circleRadius = 30;
            postInvalidate();
        });
        loopAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        waveRadius = waveHeight + 1;
        centerX = measuredWidth / 2;
        // This is the radius of the circle through the two bottom corners (±centerX) whose top
        // sits waveRadius above the edge: r = (c² + h²) / 2h. For example, width 400 and
        // waveHeight 99 give 50000 / 2 / 100 = 250.
        int diameter = centerX * centerX + waveRadius * waveRadius;
        try {
            // A waveRadius of 0 throws ArithmeticException here, and the catch leaves ringRadius
            // at its previous value.
            ringRadius = diameter / 2 / waveRadius;
        } catch (ArithmeticException e) {

        }
        // The centre sits ringRadius - waveRadius below the bottom edge, so only a cap of height
        // waveRadius is visible; in the example above, 150 px below.
        baseY = measuredHeight - waveRadius + ringRadius;

        if (backing) {
            canvas.drawCircle(centerX, circleY, circleRadius, paint);
        } else {
            if (waveRadius > startY) {
                if (!filling) {
                    startRadius = ringRadius;
                    startFill();
                    onFillEnd();
                }
                canvas.drawCircle(centerX, circleY + startY, circleRadius, paint);
            } else {
                filling = false;
                if (backing) {
                    ringRadius = 30;
                }

                canvas.drawCircle(centerX, baseY, ringRadius, paint);
            }
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached here because onDraw and the animators use these sizes instead of querying the
        // view each frame.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }
}
