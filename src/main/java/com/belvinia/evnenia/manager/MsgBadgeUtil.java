package com.belvinia.evnenia.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.PushApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.SettingApi;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.MsgNotification;
import com.belvinia.evnenia.entity.User;

import java.util.ArrayList;
import java.util.List;

import app.chat.db.UserSettings;
import app.config.LinkConfig;
import app.network.JsonResult;
import app.network.NetService;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The app's side of its own push (gpns): the client id the push service gave this app and its
 * binding to the signed-in user on the app's server, the unread count of pushed notices (the
 * badge), and the links and notices that pushes name.
 */
public class MsgBadgeUtil {
	private static final String PREFS = "msg_badge";
	private static final String KEY_CLIENT_ID = "client_id";
	private static final String KEY_BOUND_CLIENT_ID = "bound_client_id";
	private static final String KEY_BOUND_USER_ID = "bound_user_id";
	private static final String KEY_UNREAD = "unread_count";
	/** The id of the "new messages" notification PushMessageDisposeService shows. */
	private static final int NOTIFICATION_ID = 100003;

	private final Context context;

	public MsgBadgeUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void saveClientId(Context context, String clientId) {
		prefs(context).edit().putString(KEY_CLIENT_ID, clientId == null ? "" : clientId).apply();
	}

	/** Whether the saved client id is bound on the server to the user signed in now. */
	public static boolean isRegistered(Context context) {
		SharedPreferences prefs = prefs(context);
		String clientId = prefs.getString(KEY_CLIENT_ID, "");
		String userId = UserPrefs.getUserId(context);
		return !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(userId)
				&& clientId.equals(prefs.getString(KEY_BOUND_CLIENT_ID, ""))
				&& userId.equals(prefs.getString(KEY_BOUND_USER_ID, ""));
	}

	/** The user the client id was last bound to. */
	public static String getSavedUserId(Context context) {
		return prefs(context).getString(KEY_BOUND_USER_ID, "");
	}

	/**
	 * Binds the saved client id to the signed-in user on the server (as the device's push id);
	 * nothing without a client id or a user.
	 */
	public void register() {
		final String clientId = prefs(context).getString(KEY_CLIENT_ID, "");
		final String userId = UserPrefs.getUserId(context);
		if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(userId)) {
			return;
		}
		PushApi pushApi = new PushApi(context);
		pushApi.setListener(new ResultCallback() {
			@Override
			public void onReturnSucceedResult(int operationCode, ApiResponse response) {
				prefs(context).edit().putString(KEY_BOUND_CLIENT_ID, clientId)
						.putString(KEY_BOUND_USER_ID, userId).apply();
			}

			@Override
			public void onReturnFailResult(int operationCode, ApiResponse response) {
			}
		});
		pushApi.uploadRegId(clientId);
	}

	/** Pushes came for another user: binds the client id to the signed-in user again. */
	public void rebindClient() {
		prefs(context).edit().remove(KEY_BOUND_CLIENT_ID).remove(KEY_BOUND_USER_ID).apply();
		register();
	}

	/** The signed-in user changed: binds the client id to the new one, or forgets the binding. */
	public void syncClient() {
		if (TextUtils.isEmpty(UserPrefs.getUserId(context))) {
			prefs(context).edit().remove(KEY_BOUND_CLIENT_ID).remove(KEY_BOUND_USER_ID).apply();
		} else {
			rebindClient();
		}
	}

	/** The link a push names, from the server; null when it cannot be had. Blocks. */
	public Link getLink(int id) {
		return new PushApi(context).fetchLink(id);
	}

	/** The notice a push names, from the server; null when it cannot be had. Blocks. */
	public MsgNotification getMsgNotification(int id) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		String token = UserSettings.Companion.getInstance().getAccessToken();
		if (!TextUtils.isEmpty(token)) {
			params.add(new BasicNameValuePair("access_token", LinkConfig.APP_KEY + token));
		}
		params.add(new BasicNameValuePair("source", LinkConfig.APP_KEY));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		JsonResult result = NetService.doGet(context, LinkConfig.getApiBaseUrl() + "message/notice.json", params);
		JSONObject json = result.getStatus() == 1 && result.getJson() != null ? result.getJson().optJSONObject("data") : null;
		if (json == null) {
			return null;
		}
		MsgNotification notification = new MsgNotification();
		notification.setId(json.optString("id", String.valueOf(id)));
		notification.setTitle(json.optString("title"));
		notification.setContent(json.optString("content"));
		notification.setUrl(json.optString("url"));
		notification.setCreateTime(json.optLong("createTime"));
		notification.setRead(json.optInt("read") == 1);
		if (!json.isNull("user")) {
			User user = new User();
			user.parseJson(json.optJSONObject("user"));
			notification.setUser(user);
		}
		return notification;
	}

	public static boolean isSoundEnabled() {
		return SettingApi.getPushRing(EvneNiaApp.appContext);
	}

	public static int getUnreadCount(Context context) {
		return prefs(context).getInt(KEY_UNREAD, 0);
	}

	public static void setUnreadCount(Context context, int count) {
		prefs(context).edit().putInt(KEY_UNREAD, count).apply();
	}

	/** The notices are being read: the badge count and the "new messages" notification go. */
	public static void refresh(Context context) {
		setUnreadCount(context, 0);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancel(NOTIFICATION_ID);
		}
	}
}
