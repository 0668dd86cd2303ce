package com.belvinia.evnenia.util;

import android.app.Activity;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Static forms of ActivityImageLoader's calls, for callers that hold only the activity.
 */
public class ImageLoader {

    public static void loadImage(Activity activity, String url, ImageView imageView) {
        new ActivityImageLoader(activity).loadImage(url, imageView);
    }

    /** True when the activity is gone or going, so no image load may start for it. */
    public static boolean isDestroyed(Activity activity) {
        return new ActivityImageLoader(activity).isActivityInvalid();
    }

    /** Opens the preview; its result (e.g. the deleted images) comes back under requestCode. */
    public static void preview(Activity activity, ArrayList<String> images, int position,
                               int requestCode, boolean showPopup, boolean autoPreview) {
        new ActivityImageLoader(activity).previewImages(images, position, requestCode, showPopup,
                autoPreview);
    }
}
