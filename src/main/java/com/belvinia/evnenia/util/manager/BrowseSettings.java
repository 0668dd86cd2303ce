/*
 * Holds shared browsing state behind a lazily created singleton: the selected main-tab mode, which
 * is persisted through SettingApi; per-tab link counts; a timestamp and a mark kept in static
 * fields; and the current subject. A subject change notifies one registered listener directly,
 * while list-refresh requests are broadcast as MyEvent posts on the default EventBus.
 */
package com.belvinia.evnenia.util.manager;

import android.text.TextUtils;

import app.chat.db.UserSettings;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.api.SettingApi;
import com.belvinia.evnenia.entity.Subject;
import org.greenrobot.eventbus.EventBus;

/**
 * 浏览设置
 */
public class BrowseSettings {
	
	/**
	 * -1 means the mode has not been loaded yet; getMode replaces it from storage on first use.
	 */
	private int mode = -1;
	
	/**
	 *  首页链接的数量
	 */
	public int firstCount;
	
	/**
	 *  热门链接的数量
	 */
	public int secondCount;
	
	/**
	 * This field is static, so it is shared by every caller independently of the singleton.
	 */
	private static long timestamp;

	private static long otherMark;
	
	private static BrowseSettings instance;
	private SubjectListener listener;
	private static Subject currentSubject;
	
	public static interface SubjectListener {
		public void onSubjectChanged(Subject newSubject);
	}
	
	public static long getTimestamp() {
		return timestamp;
	}

	public static void setTimestamp(long _timestamp) {
		timestamp = _timestamp;
	}

	public int getFirstCount() {
		return firstCount;
	}

	/**
	 * The stored tab index is read on the first call; if storage also yields -1, mode becomes 0
	 * and 0 is written back whether or not an access token is present, and later calls return the
	 * cached value.
	 */
	public int getMode() {
		if (mode == -1) {
			mode = SettingApi.getIntValue(EvneNiaApp.appContext,
				SettingApi.lastMainTabIndex);
		}
		if (mode == -1) {
			if (TextUtils.isEmpty(UserSettings.Companion.getInstanceLazy().getAccessToken())) {
				mode = 0;
				SettingApi.setIntValue(EvneNiaApp.appContext,
					SettingApi.lastMainTabIndex, 0);
			} else {
				// 有登录过
				mode = 0;
				SettingApi.setIntValue(EvneNiaApp.appContext,
					SettingApi.lastMainTabIndex, 0);
			}
		}
		return mode;
	}
	
	private BrowseSettings() {
	}
	public static BrowseSettings getInstance() {
		if (instance == null) {
			instance = new BrowseSettings();
		}
		return instance;
	}

	public int getSecondCount() {
		return secondCount;
	}
	
	public long getOtherMark() {
		return otherMark;
	}

	public int getCount() {
		// Mode 0 uses firstCount and mode 2 uses secondCount; every other mode, including 1,
		// reports 0.
		if (getMode() == 0) {
			return firstCount;
		} else if (getMode() == 2) {
			return secondCount;
		}
		return 0;
	}

	/**
	 * Subscribers receive a MyEvent with type NEED_LONG_REFRESH_LIST; requestRefreshLinkList posts
	 * NEED_REFRESH_LINK_LIST the same way.
	 */
	public void requestLongRefreshList() {
		MyEvent myEvent = new MyEvent();
		myEvent.type = MyEvent.EventType.NEED_LONG_REFRESH_LIST;
		EventBus.getDefault().post(myEvent);
	}

	public void requestRefreshLinkList() {
		MyEvent myEvent = new MyEvent();
		myEvent.type = MyEvent.EventType.NEED_REFRESH_LINK_LIST;
		EventBus.getDefault().post(myEvent);
	}

	/**
	 * The subject is stored and the listener is called on the caller's thread; only the last
	 * listener passed to setListener is notified.
	 */
	public void setCurrentSubject(Subject subject) {
		currentSubject = subject;
		if (listener != null) {
			listener.onSubjectChanged(subject);
		}
	}

	public void setFirstCount(int value) {
		firstCount = value;
	}

	public void setMode(int value) {
		mode = value;
		SettingApi.setIntValue(EvneNiaApp.appContext,
			SettingApi.lastMainTabIndex, value);
	}

	public void setSecondCount(int secondCount) {
		this.secondCount = secondCount;
	}

	public void setListener(SubjectListener listener) {
		this.listener = listener;
		
	}

	/**
	 * otherMark is static even though its accessors are instance methods.
	 */
	public void setOtherMark(long value) {
		otherMark = value;
	}
}
