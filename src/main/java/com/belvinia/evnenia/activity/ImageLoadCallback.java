/*
 * Runs on the big image screen with the downloaded picture's path. For a GIF it hides the plain
 * image view and plays the file in the activity's GIF view, sized to gifWidth and gifHeight.
 */
package com.belvinia.evnenia.activity;

import android.view.View;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.image.ImageLoader;
import com.belvinia.evnenia.enums.ImageType;
import com.belvinia.evnenia.util.ImageUtil;

import java.io.File;

/** The picture is in: a GIF plays in the gif view, any other picture stays in the big image view. */
class ImageLoadCallback implements ImageLoader.LoadCallback {
    private final BigImageActivity activity;

    ImageLoadCallback(BigImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed() {
        activity.showLoadError(activity.getString(R.string.load_link_fail));
    }

    @Override
    public void onLoaded(String filePath) {
        // The type is read from the file at filePath, not from the URL.
        if (ImageUtil.getImageType(new File(filePath)) == ImageType.GIF) {
            activity.bigImage.setVisibility(View.GONE);
            activity.imageContainer.setVisibility(View.VISIBLE);
            activity.layoutGif(activity.gifWidth, activity.gifHeight);
            activity.gifImage.setGifPath(filePath);
        } else {
            activity.imageContainer.setVisibility(View.GONE);
            activity.bigImage.setVisibility(View.VISIBLE);
        }
    }
}
