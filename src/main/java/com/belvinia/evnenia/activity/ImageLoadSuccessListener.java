/*
 * Load callback for one picture item on the content screen. On success it checks the file's type,
 * then hands the path, URLs, item view and size to the activity: postAddGifImage for a GIF,
 * postLoadImage for anything else.
 */
package com.belvinia.evnenia.activity;

import android.widget.ImageView;

import com.belvinia.evnenia.enums.ImageType;
import com.belvinia.evnenia.image.ImageLoader;
import com.belvinia.evnenia.util.ImageUtil;

import java.io.File;

/** A fetched content picture: a GIF replaces its item with a GIF view, any other is shown in it. */
class ImageLoadSuccessListener implements ImageLoader.LoadCallback {
    private final ContentActivity activity;
    private final String thumbUrl;
    private final String url;
    private final ImageView itemView;
    private final int width;
    private final int height;

    ImageLoadSuccessListener(ContentActivity activity, String thumbUrl, String url, ImageView itemView, int width, int height) {
        this.activity = activity;
        this.thumbUrl = thumbUrl;
        this.url = url;
        this.itemView = itemView;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onFailed() {
        // A tap tries again.
        itemView.setClickable(true);
    }

    @Override
    public void onLoaded(String filePath) {
        // The type comes from the downloaded file at filePath, not from the URL.
        if (ImageUtil.getImageType(new File(filePath)) == ImageType.GIF) {
            activity.postAddGifImage(thumbUrl, url, itemView, filePath, width, height);
        } else {
            activity.postLoadImage(thumbUrl, url, itemView, filePath, width, height);
        }
    }
}
