/*
 * Abstract base that stores the context and the owning layout for subclasses and fills in drawable
 * plumbing. Alpha and colour filters are ignored, and opacity is always reported as translucent.
 * Subclasses supply drawing, setPercent, offsetTopAndBottom and the Animatable methods.
 */
package com.belvinia.evnenia.view.pullrefresh;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Progress indicator of a PullRefreshLayout: setPercent follows the pull (0..1), start/stop run
 * the busy animation, offsetTopAndBottom moves it with the content.
 */
public abstract class PullDrawable extends Drawable implements Animatable {

    private final Context context;
    private final PullRefreshLayout layout;

    protected PullDrawable(Context context, PullRefreshLayout layout) {
        this.context = context;
        this.layout = layout;
    }

    public Context getContext() {
        return context;
    }

    public PullRefreshLayout getRefreshLayout() {
        return layout;
    }

    public abstract void setPercent(float percent);

    public abstract void offsetTopAndBottom(int offset);

    /**
     * Does nothing, so alpha never changes what is drawn.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Tells the framework that the drawable has pixels that are not opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
