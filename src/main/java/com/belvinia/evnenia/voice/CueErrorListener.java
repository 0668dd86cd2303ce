/*
 * Passes MediaPlayer errors to CueTonePlayer.handleError; because that returns false, MediaPlayer
 * also calls the completion listener afterwards.
 */
package com.belvinia.evnenia.voice;

import android.media.MediaPlayer;

public final class CueErrorListener implements MediaPlayer.OnErrorListener {
	private final CueTonePlayer.CueCompletionCallback callback;

	public CueErrorListener(final CueTonePlayer.CueCompletionCallback callback) {
		this.callback = callback;
	}

	public final boolean onError(MediaPlayer player, int what, int extra) {
		return CueTonePlayer.handleError(callback, player, what, extra);
	}
}
