/*
 * Download listener for the big image screen that drives the activity's shared progress ring, tied
 * to the cache path of the picture.
 */
package com.belvinia.evnenia.activity;

import android.view.View;

import com.belvinia.evnenia.download.DownloadListener;

import java.io.File;

/** Shows the download progress of the picture kept at path; none when it is cached already. */
class ImageTarget implements DownloadListener {
    private final BigImageActivity activity;
    private final String path;

    ImageTarget(BigImageActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onStart() {
        // A file already at path means there is no download to show, so the ring stays hidden.
        // onProgress still sets its value, and onFinish hides it in both cases.
        if (!new File(path).exists()) {
            activity.circleProgress.setProgress(0);
            activity.circleProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgress(int progress) {
        activity.circleProgress.setProgress(progress);
    }

    @Override
    public void onFinish() {
        activity.circleProgress.setVisibility(View.GONE);
    }
}
