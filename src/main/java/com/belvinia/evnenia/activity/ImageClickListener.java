/*
 * Opens BigImageActivity for a content picture, with its thumbnail URL, full URL and size as
 * extras. It first hides the picture's "tap to load" hint.
 */
package com.belvinia.evnenia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.belvinia.evnenia.view.CircleProgressView;
import com.belvinia.evnenia.view.customfont.TextView;

/** A tap on a content picture (or its "tap to load" hint) opens it large. */
class ImageClickListener implements View.OnClickListener {
    private final ContentActivity activity;
    private final TextView loadHintText;
    private final String thumbUrl;
    private final String url;
    private final int width;
    private final int height;

    ImageClickListener(ContentActivity activity, TextView loadHintText, ImageView itemView, String thumbUrl, String url,
                       CircleProgressView circleView, boolean cropped, int width, int height) {
        this.activity = activity;
        this.loadHintText = loadHintText;
        this.thumbUrl = thumbUrl;
        this.url = url;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onClick(View v) {
        // The hint is hidden first, so it stays gone when the user comes back from the big image.
        loadHintText.setVisibility(View.GONE);
        Intent intent = new Intent(activity, BigImageActivity.class);
        // These are the same extras GifClickListener sends, without isGifV.
        intent.putExtra("src", thumbUrl);
        intent.putExtra("bigsrc", url);
        intent.putExtra("gif_w", width);
        intent.putExtra("gif_h", height);
        activity.startActivity(intent);
    }
}
