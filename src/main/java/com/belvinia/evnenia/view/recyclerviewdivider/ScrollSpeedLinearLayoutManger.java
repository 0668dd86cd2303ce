package com.belvinia.evnenia.view.recyclerviewdivider;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical LinearLayoutManager whose smoothScrollToPosition runs at a set speed, given as the
 * milliseconds one inch takes.
 */
public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    /** LinearSmoothScroller's own speed. */
    private static final float DEFAULT_MILLIS_PER_INCH = 25f;
    /** The speed of applyScrollSpeed, slower than the default so the move can be followed. */
    private static final float SLOW_MILLIS_PER_INCH = 60f;

    private float millisPerInch = DEFAULT_MILLIS_PER_INCH;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context, VERTICAL, false);
    }

    /** Sets the slower scroll speed used by the lists. */
    public void applyScrollSpeed() {
        millisPerInch = SLOW_MILLIS_PER_INCH;
    }

    public void initScrollSpeed() {
        applyScrollSpeed();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return millisPerInch / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
