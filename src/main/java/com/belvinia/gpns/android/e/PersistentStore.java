/*
 * Saves the package-to-client-id map as one JSON object string in private SharedPreferences and
 * reads it back; both need the running push service as Context, and without it load returns null
 * and save does nothing.
 */
package com.belvinia.gpns.android.e;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvinia.gpns.android.service.PushSDKService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the registered apps (package name -> client id) across restarts of the push service.
 */
public class PersistentStore {
	private static final String PREFS = "com.belvinia.gpns";
	private static final String KEY_REGISTERED = "registered_packages";

	/** The saved registrations; null when nothing can be read. */
	public static HashMap load() {
		SharedPreferences prefs = prefs();
		if (prefs == null) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			// An unset key reads as an empty object, giving an empty map; a corrupt string makes
			// load return null.
			JSONObject json = new JSONObject(prefs.getString(KEY_REGISTERED, "{}"));
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, json.optString(key));
			}
		} catch (JSONException e) {
			return null;
		}
		return map;
	}

	public static void save(HashMap registered) {
		SharedPreferences prefs = prefs();
		if (prefs == null || registered == null) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			for (Object o : registered.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				// Keys and values pass through String.valueOf, so a null value is stored as the
				// text "null".
				json.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
			}
		} catch (JSONException e) {
			return;
		}
		// apply returns without waiting for the disk write.
		prefs.edit().putString(KEY_REGISTERED, json.toString()).apply();
	}

	private static SharedPreferences prefs() {
		Context context = PushSDKService.instance;
		return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
