/*
 * Drives one picture's CircleProgressView from a download: it shows the ring at zero on start,
 * updates it on each progress call and hides it on finish.
 */
package com.belvinia.evnenia.activity;

import android.view.View;
import android.widget.ImageView;

import com.belvinia.evnenia.download.DownloadListener;
import com.belvinia.evnenia.view.CircleProgressView;

/** Shows a content picture's download progress on its ring. */
class ImageProgressListener implements DownloadListener {
    private final CircleProgressView circleView;

    ImageProgressListener(ContentActivity activity, CircleProgressView circleView, ImageView itemView) {
        this.circleView = circleView;
    }

    @Override
    public void onStart() {
        // The value is reset to 0 before the ring shows, so a ring reused from an earlier download
        // never flashes its old value.
        circleView.setProgress(0);
        circleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgress(int progress) {
        circleView.setProgress(progress);
    }

    @Override
    public void onFinish() {
        circleView.setVisibility(View.GONE);
    }
}
