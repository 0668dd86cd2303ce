package com.belvinia.evnenia.activity;

import android.content.Intent;
import android.view.View;

/** A tap on a GIF video of the content plays it large. */
class VideoClickListener implements View.OnClickListener {
    private final ContentActivity activity;
    private final String thumbUrl;
    private final String url;
    private final int width;
    private final int height;

    VideoClickListener(ContentActivity activity, String thumbUrl, String url, int width, int height) {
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
        intent.putExtra("isGifV", true);
        activity.startActivity(intent);
    }
}
