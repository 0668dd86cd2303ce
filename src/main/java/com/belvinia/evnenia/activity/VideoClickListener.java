package com.belvinia.evnenia.activity;

/** A tap on a GIF video of the content plays it large: the GIF screen, told it is a video. */
class VideoClickListener extends GifClickListener {
    VideoClickListener(ContentActivity activity, String thumbUrl, String url, int width, int height) {
        super(activity, thumbUrl, url, width, height, true);
    }
}
