/*
 * A chat message of type 7 that carries a single text value, stored as the "text" key of its JSON
 * content.
 */
package com.belvinia.evnenia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class TipsMessage extends Message {
	private String text;

	public TipsMessage() {
		this.type = 7;
	}

	@Override
	public JSONObject getContent() {
		JSONObject result = new JSONObject();

		try {
			result.put("text", text);
		} catch (JSONException e) {

		}
		return result;
	}

	@Override
	public String getSummary() {
		// A null text gives "[null]", because string concatenation turns null into "null".
		return "[" + text + "]";
	}

	public String getText() {
		return text;
	}

	@Override
	public void setContent(JSONObject data) {
		if (data == null) {
			return;
		}
		text = data.optString("text", text);

	}

	public void setText(String text) {
		this.text = text;
	}

}
