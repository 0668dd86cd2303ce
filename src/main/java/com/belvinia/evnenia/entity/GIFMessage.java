/*
 * GIF chat message whose URL, file path and description round-trip through the JSON "content"
 * object, with missing keys keeping their current values. It sets no type itself, so
 * Message.getInstanse(5) supplies it.
 */
package com.belvinia.evnenia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GIFMessage extends Message {
	private String url;
	private String filePath;
	private String description;

	@Override
	public JSONObject getContent() {
		JSONObject json = new JSONObject();
		try {
			json.put("url", url);
			json.put("filePath", filePath);
			json.put("description", description);
		} catch (JSONException e) {

		}
		return json;
	}

	@Override
	public String getSummary() {
		return "[表情]" + description;
	}

	@Override
	public void setContent(JSONObject json) {
		if (json != null) {
			url = json.optString("url", url);
			filePath = json.optString("filePath", filePath);
			description = json.optString("description", description);
		}
	}

}
