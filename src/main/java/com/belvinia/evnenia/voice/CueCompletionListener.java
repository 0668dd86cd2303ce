/*
 * Passes MediaPlayer completion to CueTonePlayer.finishPlayback, which restores saved audio
 * settings, releases the player and runs the stored callback.
 */
package com.belvinia.evnenia.voice;

import android.media.MediaPlayer;

public final class CueCompletionListener implements MediaPlayer.OnCompletionListener {
	private final CueTonePlayer.CueCompletionCallback callback;

	public CueCompletionListener(final CueTonePlayer.CueCompletionCallback callback) {
		this.callback = callback;
	}

	public final void onCompletion(MediaPlayer player) {
		CueTonePlayer.finishPlayback(this.callback, player);
	}
}
