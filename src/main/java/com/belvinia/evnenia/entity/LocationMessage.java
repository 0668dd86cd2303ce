/*
 * Carries a location chat message as three strings, writing them into a JSON object under the keys
 * lat, lon and location and reading them back from one; the fields start empty, not null.
 */
package com.belvinia.evnenia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置信息: latitude and longitude as the map picker returns them (decimal strings), with the
 * address text.
 */
public class LocationMessage extends Message {
	private String lat = "";
	private String lon = "";
	private String location = "";

	/**
	 * Type 3 matches the case in Message.getInstanse.
	 */
	public LocationMessage() {
		this.type = 3;
	}

	@Override
	public JSONObject getContent() {
		JSONObject json = new JSONObject();
		try {
			json.put("lat", lat);
			json.put("lon", lon);
			json.put("location", location);
		} catch (JSONException e) {

		}
		return json;
	}

	@Override
	public String getSummary() {
		// The summary is a fixed tag, never the address text, so a message list shows the same
		// word for every location.
		return "[位置]";
	}

	@Override
	public void setContent(JSONObject json) {
		if (json != null) {
			// optString keeps the current value when a key is missing, so a partial object updates
			// only the keys it holds, and a null json changes nothing.
			lat = json.optString("lat", lat);
			lon = json.optString("lon", lon);
			location = json.optString("location", location);
		}
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
