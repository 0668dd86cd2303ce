package com.belvinia.evnenia.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.belvinia.evnenia.entity.MsgNotification;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The pushed notifications (消息通知) of the signed-in user, kept on the device: the unread and
 * the read list and the unread count. The push service adds to the unread list; the notification
 * screen shows both lists and marks them read.
 */
public class MessageStore {
	private static final String PREFS = "msg_notification";
	private static final String KEY_UNREAD = "unread";
	private static final String KEY_READED = "readed";
	private static final String KEY_COUNT = "unread_count";

	private static MsgStoreListener storeListener;
	private static Context listenerContext;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Gson gson = new Gson();
	private MessageCallback callback;
	private ArrayList<MsgNotification> unread = new ArrayList<MsgNotification>();
	private ArrayList<MsgNotification> readed = new ArrayList<MsgNotification>();

	public MessageStore(Context context) {
		this.context = context;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The keys are per user, so each account keeps its own notifications. */
	private static String key(Context context, String name) {
		return UserPrefs.getUserId(context) + "_" + name;
	}

	/** The listener is told when a store of another context saves the unread list. */
	public static void setStoreListener(Context context, MsgStoreListener listener) {
		listenerContext = context;
		storeListener = listener;
	}

	public static int getUnreadCount(Context context) {
		return prefs(context).getInt(key(context, KEY_COUNT), 0);
	}

	public static void setUnreadCount(Context context, int count) {
		prefs(context).edit().putInt(key(context, KEY_COUNT), Math.max(0, count)).apply();
	}

	/** Reads both saved lists. */
	public void start() {
		unread = read(KEY_UNREAD);
		readed = read(KEY_READED);
	}

	public void setCallback(MessageCallback callback) {
		this.callback = callback;
	}

	private ArrayList<MsgNotification> read(String name) {
		String json = prefs(context).getString(key(context, name), null);
		ArrayList<MsgNotification> list = null;
		try {
			list = gson.fromJson(json, new TypeToken<ArrayList<MsgNotification>>() {}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list == null ? new ArrayList<MsgNotification>() : list;
	}

	private void write(String name, List list) {
		prefs(context).edit().putString(key(context, name), gson.toJson(list)).apply();
	}

	public void restoreUnreadList(List list) {
		list.addAll(unread);
	}

	public void restoreReadedList(List list) {
		list.addAll(readed);
	}

	public void persistUnreadList(List list) {
		unread = new ArrayList<MsgNotification>(list);
		write(KEY_UNREAD, list);
		final MsgStoreListener listener = storeListener;
		if (listener != null && listenerContext != context) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onStoreChanged();
				}
			});
		}
	}

	public void persistReadedList(List list) {
		readed = new ArrayList<MsgNotification>(list);
		write(KEY_READED, list);
	}

	/** Reads the saved unread list again; the callback gets it. */
	public void loadUnread() {
		final ArrayList<MsgNotification> list = read(KEY_UNREAD);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onUnreadLoaded(list);
				}
			}
		});
	}

	/** Reads the saved read list again; the callback gets it. */
	public void loadReaded() {
		final ArrayList<MsgNotification> list = read(KEY_READED);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onReadedLoaded(list);
				}
			}
		});
	}

	/** Marks the items read and lowers the unread count by their number; null marks none. */
	public void markRead(List items) {
		if (items == null) {
			return;
		}
		for (Object item : items) {
			((MsgNotification) item).setRead(true);
		}
		setUnreadCount(context, getUnreadCount(context) - items.size());
	}
}
