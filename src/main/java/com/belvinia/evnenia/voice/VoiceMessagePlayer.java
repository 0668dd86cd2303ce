/*
 * Plays voice messages through one shared instance that reuses a single MediaPlayer. play stops
 * any current playback, then saves the audio mode and speaker state and requests transient audio
 * focus. It switches to communication mode with the chosen routing and prepares the file
 * asynchronously. The listener gets onPrepared when playback starts, onCompleted when it ends, and
 * onStopped whenever stop runs. bind must be called first, because the speaker preference and icon
 * methods use its context and view.
 */
package com.belvinia.evnenia.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.entity.VoiceMessage;
import com.belvinia.evnenia.view.customfont.CTTextView;

public class VoiceMessagePlayer {
	public static VoiceMessagePlayer instance;
	private VoiceMessage currentMessage;
	private MediaPlayer player;
	private Context context;
	private boolean speakerMode;
	static AudioManager audioManager;
	private CTTextView speakerIcon;
	private VoicePlaybackListener listener;
	private int savedMode;
	private boolean savedSpeakerOn;
	/**
	 * Set by play and cleared by the first restoreAudio, so completion, error, stop and release
	 * restore the settings only once per play.
	 */
	private boolean audioHeld;

	static {
		audioManager = (AudioManager) EvneNiaApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Every kind of focus loss, including one that allows ducking, stops playback.
	 */
	AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			case AudioManager.AUDIOFOCUS_LOSS:
				stop();
				break;
		}
	};

	/**
	 * Created on first call; later calls return the same object.
	 */
	public static VoiceMessagePlayer getInstance() {
		if (instance == null) {
			instance = new VoiceMessagePlayer();
		}

		return instance;
	}

	private void stopAndReset() {
		if (player != null) {
			player.stop();
			player.reset();
		}
	}

	private void restoreAudio() {
		if (audioHeld) {
			audioHeld = false;
			audioManager.abandonAudioFocus(focusListener);
			audioManager.setMode(savedMode);
			audioManager.setSpeakerphoneOn(savedSpeakerOn);
		}
	}

	public boolean isPlaying() {
		if (player == null) {
			return false;
		}

		return player.isPlaying();
	}

	public boolean isMessagePlaying(VoiceMessage msg) {
		return isPlaying() && msg != null && msg.equals(currentMessage);
	}

	public boolean isSpeakerMode() {
		SharedPreferences sp = context.getSharedPreferences("ct_chat_activity", Context.MODE_PRIVATE);
		// Defaults to speaker output when no preference has been saved.
		return sp.getBoolean("isSpeakerMode", true);
	}

	public void play(VoiceMessage msg, boolean isSpeaker, VoicePlaybackListener listener) {
		if (player == null) {
			player = new MediaPlayer();
		}

		// stop reports onStopped to the previous listener for the previous message before those
		// fields are replaced. reset then returns the player to idle so setDataSource is accepted.
		stop();
		player.reset();

		currentMessage = msg;
		this.listener = listener;
		String filePath = msg.getFilePath();
		try {
			savedMode = audioManager.getMode();
			savedSpeakerOn = audioManager.isSpeakerphoneOn();
			audioHeld = true;
			audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

			this.speakerMode = isSpeaker;
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setSpeakerphoneOn(speakerMode);
			player.setOnCompletionListener(mp -> {
				restoreAudio();
				stopAndReset();
				if (this.listener != null && currentMessage != null) {
					this.listener.onCompleted(currentMessage);
				}
			});
			// Returning false lets the completion listener run too; its restoreAudio call is then
			// a no-op.
			player.setOnErrorListener((mp, what, extra) -> {
				restoreAudio();
				return false;
			});
			player.setOnPreparedListener(mp -> {
				player.start();
				if (this.listener != null && this.currentMessage != null) {
					this.listener.onPrepared(this.currentMessage);
				}
			});
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(filePath);
			player.prepareAsync();
		} catch (Exception e) {
			// Even on failure the listener gets onCompleted for this message.
			e.printStackTrace();
			restoreAudio();
			if (this.listener != null) {
				this.listener.onCompleted(msg);
			}
		}
	}

	public void release() {
		if (isPlaying()) {
			stopAndReset();
		}

		if (player != null) {
			player.release();
			player = null;
		}
		restoreAudio();
	}

	public void updateSpeakerIcon(boolean isSpeaker) {
		// Speaker mode shows no drawable; receiver mode shows the receiver drawable on the right.
		Drawable receiverIcon = isSpeaker ? null : context.getResources().getDrawable(R.drawable.receiver);
		speakerIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, receiverIcon, null);
	}

	public void setSpeakerMode(boolean isSpeaker) {
		SharedPreferences sp = context.getSharedPreferences("ct_chat_activity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isSpeakerMode", isSpeaker);
		editor.apply();
		updateSpeakerIcon(isSpeaker);
		applySpeakerMode(isSpeaker);
	}

	public void applySpeakerMode(boolean isSpeaker) {
		// Routing changes only during playback; otherwise the next play uses its own isSpeaker
		// argument.
		if (isPlaying()) {
			speakerMode = isSpeaker;
			audioManager.setSpeakerphoneOn(speakerMode);
		}
	}

	public void bind(Context context, CTTextView speakerIcon) {
		this.context = context;
		this.speakerIcon = speakerIcon;
	}

	public void stop() {
		// This fires whenever a listener and message are set, even if nothing is playing,
		// including at the start of each play.
		if (this.listener != null && this.currentMessage != null) {
			this.listener.onStopped(this.currentMessage);
		}

		if (isPlaying()) {
			stopAndReset();
		}
		restoreAudio();
	}

	public interface VoicePlaybackListener {
		void onPrepared(VoiceMessage msg);
		void onCompleted(VoiceMessage msg);
		void onStopped(VoiceMessage msg);
	}
}
