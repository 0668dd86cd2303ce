/*
 * Holds the arguments of ContentActivity.addImageItem in final fields, so the call can run later
 * as a Runnable.
 */
package com.belvinia.evnenia.activity;

/** On the UI thread: adds a picture to the content. */
class PostImageItemTask implements Runnable {
    private final ContentActivity activity;
    private final String thumbUrl;
    private final String url;
    private final boolean cropped;
    private final int width;
    private final int height;

    PostImageItemTask(ContentActivity activity, String thumbUrl, String url, boolean cropped, int width, int height) {
        this.activity = activity;
        this.thumbUrl = thumbUrl;
        this.url = url;
        this.cropped = cropped;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        // cropped and the size pass through unchanged.
        activity.addImageItem(thumbUrl, url, cropped, width, height);
    }
}
