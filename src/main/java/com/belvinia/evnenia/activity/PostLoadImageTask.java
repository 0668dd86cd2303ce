/*
 * Decodes a cached picture file and sets it on the item view, capping the view's width at the
 * activity's maxImageWidth.
 */
package com.belvinia.evnenia.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

/** On the UI thread: shows a fetched content picture, at the content width when it is wider. */
class PostLoadImageTask implements Runnable {
    private final ContentActivity activity;
    private final ImageView parentView;
    private final String cacheFileName;

    PostLoadImageTask(ContentActivity activity, String thumbUrl, String url, ImageView parentView, String cacheFileName, int width, int height) {
        this.activity = activity;
        this.parentView = parentView;
        this.cacheFileName = cacheFileName;
    }

    @Override
    public void run() {
        Bitmap bitmap = BitmapFactory.decodeFile(cacheFileName);
        // A file that cannot be decoded gives null and leaves the view unchanged.
        if (bitmap == null) {
            return;
        }
        parentView.setImageBitmap(bitmap);
        int maxWidth = activity.maxImageWidth;
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            ViewGroup.LayoutParams params = parentView.getLayoutParams();
            params.width = maxWidth;
            // The height keeps the aspect ratio, using integer division. Example: 1600x900 with
            // maxWidth 800 gives a height of 450. A maxWidth of 0 or less skips the scaling.
            params.height = bitmap.getHeight() * maxWidth / bitmap.getWidth();
            parentView.setLayoutParams(params);
        }
    }
}
