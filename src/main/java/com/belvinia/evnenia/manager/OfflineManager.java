package com.belvinia.evnenia.manager;

import android.content.Context;
import android.text.TextUtils;

import com.belvinia.evnenia.api.SubjectApi;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.chat.db.UserSettings;
import app.config.LinkConfig;
import app.network.JsonResult;
import app.network.NetService;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * What the offline download fetches: the user's subjects (the saved ones, else the built-in
 * ones) and, per subject, its newest links from the server.
 */
public class OfflineManager {
	private static final int COUNT = 25;

	private final Context context;

	public OfflineManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public ArrayList<Subject> getSubjects() {
		ArrayList<Subject> subjects = new ArrayList<Subject>();
		SubjectApi subjectApi = new SubjectApi(context);
		subjectApi.loadSavedSubjects(subjects);
		if (subjects.isEmpty()) {
			subjectApi.fillDefaultSubjects(subjects);
		}
		return subjects;
	}

	/** The subject's newest links, from its feed as the home list asks for it; null when the request fails. Blocks. */
	public List<Link> fetchLinks(Subject subject) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		String token = UserSettings.Companion.getInstance().getAccessToken();
		if (!TextUtils.isEmpty(token)) {
			params.add(new BasicNameValuePair("access_token", LinkConfig.APP_KEY + token));
		}
		params.add(new BasicNameValuePair("source", LinkConfig.APP_KEY));
		params.add(new BasicNameValuePair("count", String.valueOf(COUNT)));
		String url = subject.getId() == 0 ? LinkConfig.getApiBaseUrl() + subject.getUri() + ".json"
				: LinkConfig.getApiBaseUrl() + "v2/" + subject.getUri() + ".json";
		JsonResult result = NetService.doGet(context, url, params);
		if (result.getStatus() != 1) {
			return null;
		}
		JSONObject json = result.getJson();
		List<Link> links = null;
		if (json != null && json.optJSONArray("links") != null) {
			links = new Gson().fromJson(json.optString("links"), new TypeToken<List<Link>>() {}.getType());
		}
		return links == null ? new ArrayList<Link>() : links;
	}
}
