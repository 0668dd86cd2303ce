/*
 * Serializable record with an integer id, an enable string and content text, converted to and from
 * JSON under the same three keys. Identity rests on id alone, since both equals and hashCode use
 * it, so entries with equal ids match in sets and maps whatever their other fields hold.
 */
package com.belvinia.evnenia.entity;

import java.io.Serializable;

import app.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RefrshSubject implements Serializable {

	private static final String TAG = "RefrshSubject";
	private int id;
	private String enable;
	private String content;

	public JSONObject buildJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("enable", enable);
			json.put("content", content);
		} catch (JSONException e) {
			Logger.d(TAG, e);
		}

		return json;
	}

	/**
	 * Returns a new object holding the same three values. The strings are immutable, so later
	 * setters on either object leave the other unchanged.
	 */
	public RefrshSubject copy() {
		RefrshSubject subject = new RefrshSubject();
		subject.id = this.id;
		subject.enable = this.enable;
		subject.content = this.content;
		return subject;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o instanceof RefrshSubject
				&& id == ((RefrshSubject) o).getId();
	}

	@Override
	public int hashCode() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getEnable() {
		return enable;
	}

	public int getId() {
		return id;
	}

	public void parseJson(JSONObject json) {
		if (json != null) {
			id = json.optInt("id", id);
			enable = json.optString("enable", enable);
			content = json.optString("content", content);
		}
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public void setId(int id) {
		this.id = id;
	}

}
