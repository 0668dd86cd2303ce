/*
 * Runs once the player has prepared its source: it sizes the surface, then starts looping
 * playback.
 */
package com.belvinia.evnenia.activity;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/** A GIF video of the content is ready: it plays looped, sized to its surface. */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    private final SurfaceHolder holder;
    private final int width;
    private final int height;
    private final MediaPlayer mediaPlayer;

    VideoPreparedListener(ContentActivity activity, SurfaceHolder holder, int width, int height, MediaPlayer mediaPlayer) {
        this.holder = holder;
        this.width = width;
        this.height = height;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A zero or negative width or height leaves the surface size as it is, instead of fixing
        // it to a zero size.
        if (width > 0 && height > 0) {
            holder.setFixedSize(width, height);
        }
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }
}
