package com.belvinia.evnenia.view.pullrefresh;

import android.content.Context;

/**
 * Indicator of a pull from the top: the ring sits in the gap above the content.
 */
public class RefreshDrawable extends RingPullDrawable {

    public RefreshDrawable(Context context, PullRefreshLayout layout) {
        super(context, layout);
    }

    @Override
    int ringTop(int boundsTop, int boundsBottom, int size, int offset) {
        return boundsTop + Math.max(0, offset - size) / 2;
    }
}
