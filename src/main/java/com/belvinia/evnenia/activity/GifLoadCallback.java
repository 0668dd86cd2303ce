/*
 * Takes the downloaded GIF video's path and plays it in the activity's surface view, using the
 * activity's shared MediaPlayer and sizing the surface to gifWidth and gifHeight. A failed
 * download or a failed player setup shows the load-fail message.
 */
package com.belvinia.evnenia.activity;

import android.media.MediaPlayer;
import android.view.View;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.image.ImageLoader;

/** The GIF's video file is in: it plays looped on the surface. */
class GifLoadCallback implements ImageLoader.LoadCallback {
    private final BigImageActivity activity;

    GifLoadCallback(BigImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed() {
        activity.showLoadError(activity.getString(R.string.load_link_fail));
    }

    @Override
    public void onLoaded(String filePath) {
        activity.imageContainer.setVisibility(View.GONE);
        activity.surfaceContainer.setVisibility(View.VISIBLE);
        activity.layoutSurface(activity.gifWidth, activity.gifHeight);
        try {
            MediaPlayer player = activity.mediaPlayer;
            // reset puts the shared player back in its idle state, which setDataSource needs; a
            // player still holding an earlier file would throw here.
            player.reset();
            player.setDataSource(filePath);
            player.setDisplay(activity.surfaceView.getHolder());
            player.setLooping(true);
            // MediaPlayer::start is called on the prepared player, so playback begins only once
            // the async preparation ends.
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (Exception e) {
            activity.showLoadError(activity.getString(R.string.load_link_fail));
        }
    }
}
