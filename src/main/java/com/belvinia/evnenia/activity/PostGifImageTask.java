/*
 * Holds the arguments for ContentActivity.addGifImage in final fields, so the call can be posted
 * as a Runnable and run later.
 */
package com.belvinia.evnenia.activity;

import android.widget.ImageView;

/** On the UI thread: puts a GIF view in place of a content picture. */
class PostGifImageTask implements Runnable {
    private final ContentActivity activity;
    private final String thumbUrl;
    private final String url;
    private final ImageView parentView;
    private final String cacheFileName;
    private final int width;
    private final int height;

    PostGifImageTask(ContentActivity activity, String thumbUrl, String url, ImageView parentView, String cacheFileName, int width, int height) {
        this.activity = activity;
        this.thumbUrl = thumbUrl;
        this.url = url;
        this.parentView = parentView;
        this.cacheFileName = cacheFileName;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        // Passes the stored URLs, target view, file name and size on unchanged.
        activity.addGifImage(thumbUrl, url, parentView, cacheFileName, width, height);
    }
}
