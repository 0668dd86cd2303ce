/*
 * Lists prompt sounds; each one holds an asset path that CueTonePlayer opens with openFd.
 */
package com.belvinia.evnenia.voice;

public enum CueTone {
	/** 语音上传完成 */
	AFTER_UPLOAD_VOICE("audio/after_upload_voice.mp3"),
	/** 语音播放完成 */
	VOICE_PLAY_COMPLETED("audio/voice_play_completed.mp3"), ;

	String value;

	CueTone(String value) {
		this.value = value;
	}
}
