/*
 * Draws a fixed-size stroked arc, centred across the bounds, at the height ringTop returns. While
 * idle, the arc sweeps 360 times percent degrees. While running, a 270 degree arc turns 10 degrees
 * per step, because run reschedules itself about every 16 ms until stop. offset sums the deltas
 * passed to offsetTopAndBottom.
 */
package com.belvinia.evnenia.view.pullrefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

/**
 * A ring that closes as the pull grows and spins while busy; the top and bottom indicators differ
 * only in where the ring sits.
 */
abstract class RingPullDrawable extends PullDrawable implements Runnable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int size;
    private float percent;
    private int offset;
    private boolean running;
    private float rotation;

    RingPullDrawable(Context context, PullRefreshLayout layout) {
        super(context, layout);
        float density = context.getResources().getDisplayMetrics().density;
        // The ring is 32 dp, truncated: 88 px at density 2.75.
        size = (int) (32 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setColor(0xFF999999);
    }

    /** Top of the ring, given the bounds, the ring size and the content's offset. */
    abstract int ringTop(int boundsTop, int boundsBottom, int size, int offset);

    @Override
    public void setPercent(float percent) {
        // Clamped: 1.4 becomes 1 and -0.2 becomes 0.
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidateSelf();
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        // Adds a delta rather than setting the value; ringTop sees the running total.
        this.offset += offset;
        invalidateSelf();
    }

    @Override
    public void start() {
        // Returning early stops a second chain of run calls from being scheduled.
        if (running) {
            return;
        }
        running = true;
        scheduleSelf(this, SystemClock.uptimeMillis() + 16);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // Stays within 0..350: 350 + 10 wraps to 0.
        rotation = (rotation + 10) % 360;
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + 16);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // With no pull and no spinning, nothing is drawn.
        if (percent <= 0f && !running) {
            return;
        }
        int left = getBounds().centerX() - size / 2;
        int top = ringTop(getBounds().top, getBounds().bottom, size, offset);
        oval.set(left, top, left + size, top + size);
        float sweep = running ? 270f : 360f * percent;
        // drawArc measures from 3 o'clock, so -90 starts the arc at 12; percent 0.5 gives a half
        // ring running clockwise from the top.
        canvas.drawArc(oval, rotation - 90, sweep, false, paint);
    }
}
