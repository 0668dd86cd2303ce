/*
 * Plays short prompt tones from app assets through static methods. playWithCallback saves the
 * current audio mode and speakerphone state in shared static fields. It then switches to
 * communication mode with the requested speaker routing and prepares the player asynchronously.
 * When the tone finishes or fails, the completion or error listener restores the saved state and
 * runs the callback.
 */
package com.belvinia.evnenia.voice;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.belvinia.evnenia.activity.EvneNiaApp;

import java.util.HashMap;

public abstract class CueTonePlayer {
	static AudioManager audioManager;

	/**
	 * getPlayer looks tones up here by CueTone; on a miss it builds a new player.
	 */
	private static HashMap playerCache = new HashMap();

	static int previousAudioMode;
	static boolean wasSpeakerOn;

	static {
		audioManager = (AudioManager) EvneNiaApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * The player is released here, so a player instance serves one playback.
	 */
	public static void finishPlayback(CueCompletionCallback callback, MediaPlayer player) {
		audioManager.setMode(previousAudioMode);
		audioManager.setSpeakerphoneOn(wasSpeakerOn);
		player.stop();
		player.reset();
		player.release();
		if (callback != null)
			callback.onFinished();
	}

	/**
	 * Restores audio and notifies, but does not release the player. Returning false makes
	 * MediaPlayer call the completion path as well.
	 */
	public static boolean handleError(CueCompletionCallback callback, MediaPlayer player, int what, int extra) {
		audioManager.setMode(previousAudioMode);
		audioManager.setSpeakerphoneOn(wasSpeakerOn);
		if (callback != null)
			callback.onFinished();
		return false;
	}

	/**
	 * If opening the asset fails, the exception is printed and the player is returned without a
	 * data source.
	 */
	private static MediaPlayer getPlayer(CueTone toneValue) {
		MediaPlayer player = (MediaPlayer) playerCache.get(toneValue);
		if (player == null) {
			try {
				player = new MediaPlayer();
				AssetFileDescriptor afd = EvneNiaApp.getAppContext().getAssets().openFd(toneValue.value);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return player;
	}

	public static void play(CueTone toneValue, boolean speaker) {
		// The callback is null here, so both listener paths skip notification.
		CueTonePlayer.playWithCallback(toneValue, speaker, ((CueCompletionCallback) null));
	}

	public static void playWithCallback(CueTone toneValue, boolean speaker, CueCompletionCallback callback) {
		try {
			MediaPlayer player = CueTonePlayer.getPlayer(toneValue);
			if (player.isPlaying()) {
				player.stop();
				player.reset();
			}

			// The current values are captured before switching mode, so the listeners can put them
			// back later.
			previousAudioMode = audioManager.getMode();
			wasSpeakerOn = audioManager.isSpeakerphoneOn();

			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setSpeakerphoneOn(speaker);

			player.setOnCompletionListener(new CueCompletionListener(callback));
			player.setOnErrorListener(new CueErrorListener(callback));
			// prepareAsync returns at once, and playback starts only in this prepared callback.
			player.setOnPreparedListener(mp -> {
				player.start();
			});
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface CueCompletionCallback {
		void onFinished();
	}
}
