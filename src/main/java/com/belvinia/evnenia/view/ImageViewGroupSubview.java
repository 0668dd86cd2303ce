package com.belvinia.evnenia.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable page of the image browser; pages next to the shown one are unzoomed with resetZoom.
 */
public class ImageViewGroupSubview extends BigImageView {

    public ImageViewGroupSubview(Context context) {
        super(context);
    }

    public ImageViewGroupSubview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetZoom() {
        reset();
    }
}
