/*
 * Carries a plain-text chat message, writing its text to JSON under the key text and reading it
 * back; the text itself serves as the summary.
 */
package com.belvinia.evnenia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字信息
 */
public class TextMessage extends Message {
	private String text = "";

	/**
	 * Type 0 matches the case in Message.getInstanse.
	 */
	public TextMessage() {
		this.type = 0;
	}

	@Override
	public JSONObject getContent() {
		JSONObject json = new JSONObject();
		try {
			json.put("text", text);
		} catch (JSONException e) {

		}
		return json;
	}

	@Override
	public String getSummary() {
		return text;
	}

	public String getText() {
		return text;
	}

	@Override
	public void setContent(JSONObject json) {
		if (json != null) {
			// A missing text key or a null json leaves the current text, which starts empty, in
			// place.
			text = json.optString("text", text);
		}
	}

	public void setText(String text) {
		this.text = text;
	}
}
