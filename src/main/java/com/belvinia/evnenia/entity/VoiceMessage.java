/*
 * A voice chat message of type 2. Its JSON content carries a remote URL, a local file path, a
 * duration and whether the other side has played it. isPlaying and recording are never written to
 * or read from content, so they hold only in-memory playback and recording state.
 */
package com.belvinia.evnenia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMessage extends Message {
	/**
	 * url and filePath start empty rather than null, so getContent writes "" for them until they
	 * are set.
	 */
	private String url = "";
	private String filePath = "";
	private int duration;
	private boolean isPlaying;
	private boolean recording;
	private boolean isPlayed;// 录音对方是否听过

	public VoiceMessage() {
		this.type = 2;
	}

	@Override
	public JSONObject getContent() {
		JSONObject result = new JSONObject();

		try {
			result.put("url", url);
			result.put("filePath", filePath);
			result.put("duration", duration);
			result.put("isPlayed", isPlayed);
		} catch (JSONException e) {

		}
		return result;
	}

	public int getDuration() {
		return duration;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Always returns the same fixed label, whatever the clip holds.
	 */
	@Override
	public String getSummary() {

		return "[语音]";
	}

	public String getUrl() {
		return url;
	}

	public boolean isPlayed() {
		return isPlayed;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * Each key falls back to the current value, so a partial content object updates only the keys
	 * it has. A null data changes nothing.
	 */
	@Override
	public void setContent(JSONObject data) {
		if (data == null) {
			return;
		}

		url = data.optString("url", url);
		filePath = data.optString("filePath", filePath);
		duration = data.optInt("duration", duration);
		isPlayed = data.optBoolean("isPlayed", isPlayed);
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setPlayed(boolean isPlayed) {
		this.isPlayed = isPlayed;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
