package com.belvinia.evnenia.voice;

import android.media.MediaPlayer;

/**
 * When a cue ends, this restores the saved audio mode and speaker state, then resets the player.
 */
public final class CueCompletionListener implements MediaPlayer.OnCompletionListener {
	public CueCompletionListener(final CueTonePlayer.CueCompletionCallback callback) {
	}

	public final void onCompletion(MediaPlayer player) {
		CueTonePlayer.finishPlayback(null, player);
	}
}
