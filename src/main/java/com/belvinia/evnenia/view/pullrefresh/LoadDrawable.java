package com.belvinia.evnenia.view.pullrefresh;

import android.content.Context;

/**
 * Indicator of a pull from the bottom: the ring sits in the gap under the content.
 */
public class LoadDrawable extends RingPullDrawable {

    public LoadDrawable(Context context, PullRefreshLayout layout) {
        super(context, layout);
    }

    @Override
    int ringTop(int boundsTop, int boundsBottom, int size, int offset) {
        int gap = Math.max(0, -offset);
        return boundsBottom - gap + Math.max(0, gap - size) / 2;
    }
}
