package com.belvinia.evnenia.activity;

import android.widget.ImageView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.image.ImageLoader;

/** A content picture that could not be loaded shows the placeholder and waits for a tap. */
class ImageLoadErrorListener implements ImageLoader.LoadCallback {
    private final ImageView itemView;

    ImageLoadErrorListener(ContentActivity activity, String thumbUrl, String url, ImageView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onFailed() {
        itemView.setImageResource(R.drawable.default_image_bg_9_16);
        itemView.setClickable(true);
    }

    @Override
    public void onLoaded(String filePath) {
    }
}
