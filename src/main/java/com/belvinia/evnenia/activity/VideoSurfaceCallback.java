/*
 * Ties the player to the surface's life: the cached file is loaded and prepared when the surface
 * appears, and playback is stopped when it goes away.
 */
package com.belvinia.evnenia.activity;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/** Once its surface is there, a GIF video of the content starts loading from its cached file. */
class VideoSurfaceCallback implements SurfaceHolder.Callback {
    private final MediaPlayer mediaPlayer;
    private final String cacheFileName;

    VideoSurfaceCallback(ContentActivity activity, MediaPlayer mediaPlayer, String cacheFileName) {
        this.mediaPlayer = mediaPlayer;
        this.cacheFileName = cacheFileName;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // reset() puts the player back to idle, so setDataSource is allowed even when the
            // surface is created again after an earlier run.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(cacheFileName);
            mediaPlayer.setDisplay(holder);
            // prepareAsync returns at once; playback can start only in the player's prepared
            // listener.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure, such as a missing file, is only logged, and the player stays
            // unprepared.
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // stop() throws IllegalStateException if the player was never initialized; that case
            // is logged and ignored.
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
