/*
 * Opens BigImageActivity for one GIF in the content, passing its thumbnail URL, full URL and size
 * as intent extras, and marks it as a GIF video when asked. The values are fixed at construction,
 * so each instance serves one GIF.
 */
package com.belvinia.evnenia.activity;

import android.content.Intent;
import android.view.View;

/** A tap on a GIF of the content opens it large. */
class GifClickListener implements View.OnClickListener {
    private final ContentActivity activity;
    private final String thumbUrl;
    private final String url;
    private final int width;
    private final int height;
    private final boolean gifVideo;

    /**
     * Same as the full constructor with gifVideo false, so no isGifV extra is sent.
     */
    GifClickListener(ContentActivity activity, String thumbUrl, String url, int width, int height) {
        this(activity, thumbUrl, url, width, height, false);
    }

    GifClickListener(ContentActivity activity, String thumbUrl, String url, int width, int height, boolean gifVideo) {
        this.gifVideo = gifVideo;
        this.activity = activity;
        this.thumbUrl = thumbUrl;
        this.url = url;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, BigImageActivity.class);
        intent.putExtra("src", thumbUrl);
        intent.putExtra("bigsrc", url);
        intent.putExtra("gif_w", width);
        intent.putExtra("gif_h", height);
        // isGifV is added only when true; for other GIFs the extra is absent rather than false.
        if (gifVideo) {
            intent.putExtra("isGifV", true);
        }
        activity.startActivity(intent);
    }
}
