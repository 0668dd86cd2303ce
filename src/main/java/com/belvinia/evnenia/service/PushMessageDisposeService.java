/*
 * Handles pushed messages off the main thread: onStartCommand passes each non-empty message extra
 * to a PushTask thread and stops the service when the extra is empty. showLinkNotification posts
 * one notification per pushed link, which opens CommentActivity. showMsgNotification, for messages
 * addressed to the logged-in account, bumps the unread counters, posts a single summary
 * notification and prepends the message to the stored unread list. Both methods read from the
 * MsgBadgeUtil they are given and use appContext, which onStartCommand sets before it starts any
 * thread.
 */
package com.belvinia.evnenia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.app.Service;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.MsgNotificationActivity;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.MsgNotification;
import com.belvinia.evnenia.entity.User;
import app.logging.Logger;
import com.belvinia.evnenia.manager.MsgBadgeUtil;
import com.belvinia.evnenia.manager.MessageStore;
import com.belvinia.evnenia.manager.UserPrefs;
import com.belvinia.evnenia.util.StringUtils;

import java.util.ArrayList;

public class PushMessageDisposeService extends Service {
	/**
	 * Application context, assigned on every onStartCommand call; both show methods need it to be
	 * set first.
	 */
	Context appContext;

	void showLinkNotification(int id, MsgBadgeUtil badgeUtil) {
		Link link = badgeUtil.getLink(id);
		if (link != null) {
			NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			notification.icon = R.drawable.ic_notification_icon;
			if (MsgBadgeUtil.isSoundEnabled()) {
				// 1 is the DEFAULT_SOUND bit, so only the default sound is added.
				notification.defaults = 1;
			}
			Intent intent = new Intent(appContext, CommentActivity.class);
			intent.putExtra("pushLink", link);
			// The launch carries backToMain only when the app is not already running.
			if (!EvneNiaApp.isAppRunning(appContext)) {
				intent.putExtra("backToMain", true);
			}
			// The link id serves as both request code and notification id, which keeps one entry
			// per link. A repeat of the same link replaces its entry, and FLAG_CANCEL_CURRENT
			// swaps in the new extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(appContext, link.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
			notification.tickerText = link.getTitle();
			notification.when = System.currentTimeMillis();
			String title = getString(R.string.app_name);
			String content = link.getTitle();
			notification.setLatestEventInfo(appContext, title, content, pendingIntent);
			notificationManager.notify(link.getId(), notification);
		}
	}

	void showMsgNotification(int id, MsgBadgeUtil badgeUtil) {
		MsgNotification msgNotification = badgeUtil.getMsgNotification(id);
		if (msgNotification != null) {
			User user = msgNotification.getUser();
			if (user != null) {
				// The jid is compared below with the part of the saved account before the first @,
				// so account abc@host matches jid abc.
				String userName = user.getJid();
				String account = UserPrefs.getAccount(appContext);
				// 仅当消息接收者为当前登录用户时提示
				if (StringUtils.isNotEmpty(account) && account.contains("@") && account.substring(0, account.indexOf("@")).equals(userName)) {
					// The badge count plus one drives the notification text and is saved back.
					// MessageStore keeps its own counter, which is incremented separately.
					int unreadCount = MsgBadgeUtil.getUnreadCount(appContext) + 1;
					MessageStore.setUnreadCount(appContext, MessageStore.getUnreadCount(appContext) + 1);
					MsgBadgeUtil.setUnreadCount(appContext, unreadCount);
					NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification();
					notification.icon = R.drawable.ic_notification_icon;
					if (MsgBadgeUtil.isSoundEnabled()) {
						notification.defaults = 1;
					}
					Intent intent = new Intent(appContext, MsgNotificationActivity.class);
					if (!EvneNiaApp.isAppRunning(appContext)) {
						intent.putExtra("backToMain", true);
					}
					// Fixed id 100003 serves as both request code and notification id, so later
					// messages replace the same entry and its text shows the running total, e.g. 3
					// for the third unread.
					PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 100003, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					notification.tickerText = "\u60a8\u6709" + unreadCount + "\u6761\u65b0\u6d88\u606f";
					notification.when = System.currentTimeMillis();
					String title = getString(R.string.app_name);
					String content = "\u60a8\u6709" + unreadCount + "\u6761\u65b0\u6d88\u606f";
					notification.setLatestEventInfo(appContext, title, content, pendingIntent);
					notificationManager.notify(100003, notification);
					MessageStore store = new MessageStore(appContext);
					ArrayList list = new ArrayList<>();
					// start is called before restoreUnreadList. The stored list is read, the new
					// message is inserted at index 0 so the newest comes first, and the list is
					// written back.
					store.start();
					store.restoreUnreadList(list);
					list.add(0, msgNotification);
					store.persistUnreadList(list);
				} else if (StringUtils.isNotEmpty(UserPrefs.getUserId(appContext))) {
					badgeUtil.rebindClient();
				}
			} else {
				// When the message has no user, the client is resynced only if a saved user id
				// exists and differs from the current one.
				String savedUserId = MsgBadgeUtil.getSavedUserId(appContext);
				if (StringUtils.isNotEmpty(savedUserId) && !savedUserId.equals(UserPrefs.getUserId(appContext))) {
					new MsgBadgeUtil(appContext).syncClient();
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("PushMessageDisposeService","onStartCommand----");
		appContext = PushMessageDisposeService.this.getApplicationContext();
		// A null intent carries no message, so no thread is started.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		} else {
			String msg = intent.getStringExtra("message");
			if (StringUtils.isNotEmpty(msg)) {
				new Thread(new PushTask(PushMessageDisposeService.this, msg)).start();
			}else{
				// An empty or missing message means there is no work, so the service stops right
				// away.
				this.stopSelf();
			}
			return super.onStartCommand(intent, flags, startId);
		}
	}
}
