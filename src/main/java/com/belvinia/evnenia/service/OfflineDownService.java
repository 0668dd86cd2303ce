/*
 * Runs an offline download as a started service: onStartCommand launches a DownloadTask thread
 * unless downloadState already reads 1. downloadFile fetches one URL to disk, and updateProgress
 * reports progress two ways, as a broadcast on a fixed action and as notification 0. The static
 * progress, tips and downloadState fields hold the latest values where any class can read them.
 * Downloads run only over wifi; without wifi a separate cancel notification is posted and
 * downloadState drops back to 0.
 */
package com.belvinia.evnenia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.OfflineDownActivity;
import com.belvinia.evnenia.http.HttpHelper;
import app.logging.Logger;
import com.belvinia.evnenia.manager.OfflineCache;
import com.belvinia.evnenia.manager.OfflineManager;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.FileUtils;
import com.belvinia.evnenia.util.NetUtils;
import com.belvinia.evnenia.util.StringUtils;

import java.io.File;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class OfflineDownService extends Service {
	Notification notification;
	NotificationManager notificationManager;
	Intent progressIntent;

	private final String imageUrlPattern = "^(http://)img[\\d]{0,2}\\.chouti\\.com/[\\S]{0,}[(\\.jpg)(\\.png)]$";

	OfflineCache offlineCache;
	OfflineManager offlineManager;

	/**
	 * 1 means a download thread has been started and 0 means none. It is static so the guard in
	 * onStartCommand holds across service instances, and it is reset by onDestroy and by the
	 * non-wifi path.
	 */
	public static int downloadState = 0;
	public static int progress = 0;
	public static String tips = "";
	/**
	 * The smaller of the window's width and height, each less 22dp, capped at 1000; it is set in
	 * onCreate.
	 */
	int maxImageSize = 0;

	String formatOfflineTips(String text) {
		return String.format(getString(R.string.setting_item_offline_down_tips), text);
	}

	// 广播进度并更新通知栏
	void updateProgress(String text, int progress) {
		progressIntent.putExtra("progress", progress);
		progressIntent.putExtra("tips", text);
		OfflineDownService.progress = progress;
		tips = text;
		sendBroadcast(progressIntent);
		notification.icon = R.drawable.ic_notification_icon;
		Intent intent = new Intent(this, OfflineDownActivity.class);
		intent.putExtra("fromNotificationBar", true);
		// Request code 0 with FLAG_CANCEL_CURRENT replaces the previous pending intent on each
		// update, so a tap opens OfflineDownActivity with fromNotificationBar set.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.when = System.currentTimeMillis();
		String title = getString(R.string.app_name);
		// The percentage is appended only while a download is active and progress is non-zero. For
		// example, progress 40 appends 40 and a percent sign between the two escaped characters;
		// otherwise the plain text becomes the ticker.
		if (progress != 0 && downloadState != 0) {
			text = text + "\uff08" + progress + "%\uff09";
		} else {
			notification.tickerText = text;
		}
		notification.setLatestEventInfo(this, title, text, pendingIntent);
		// Id 0 makes each call overwrite the same entry instead of stacking new ones.
		notificationManager.notify(0, notification);
	}

	// 仅在wifi下下载文件，非wifi时取消离线并提示
	void downloadFile(String url, String savePath) {
		// Does nothing when the path is empty or the file already exists, so files saved earlier
		// are not fetched again.
		if (!StringUtils.isEmpty(savePath) && !new File(savePath).exists()) {
			if (!NetUtils.isWifi(this)) {
				Notification cancelNotification = new Notification();
				cancelNotification.icon = R.drawable.ic_notification_icon;
				cancelNotification.when = System.currentTimeMillis();
				String title = getString(R.string.app_name);
				cancelNotification.tickerText = "\u79bb\u7ebf\u53d6\u6d88";
				Intent intent = new Intent(this, OfflineDownActivity.class);
				intent.putExtra("fromNotificationBar", true);
				cancelNotification.setLatestEventInfo(this, title,
						"\u7f51\u7edc\u73af\u5883\u53d8\u5316\u4e3a\u975ewifi,\u79bb\u7ebf\u53d6\u6d88",
						PendingIntent.getActivity(this, 20001, intent, PendingIntent.FLAG_CANCEL_CURRENT));
				// Id 20001 differs from the progress notification's 0, so the cancel notice
				// appears alongside it.
				notificationManager.notify(20001, cancelNotification);
				// Clearing the flag lets the next onStartCommand start a fresh download thread.
				downloadState = 0;
			} else {
				Logger.debug("OfflineDownService", "down_url=" + url);
				HttpEntity entity = null;
				try {
					entity = HttpHelper.getEntity(url);
					if (entity == null) {
						return;
					}
					InputStream content = entity.getContent();
					long contentLength = entity.getContentLength();
					Logger.debug("OfflineDownService", "contentLength=" + contentLength);
					if (content == null) {
						return;
					}
					// Without mounted external storage the stream is only closed and nothing is
					// written.
					if (UiUtils.isExternalStorageMounted()) {
						File file = FileUtils.saveStreamWithProgress(content, savePath, 0, null);
						content.close();
						if (file == null) {
							return;
						}
						// 下载不完整时删除文件
						if (file != null && contentLength >= 0 && contentLength != file.length() && file.exists()) {
							file.delete();
						}
					} else {
						content.close();
					}
				} catch (Exception e) {
					Logger.error("OfflineDownService", e);
				} finally {
					// This runs on every exit after an entity is obtained, including early returns
					// and exceptions; any failure here is ignored.
					if (entity != null) {
						try {
							entity.consumeContent();
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding is not supported.
		return null;
	}
	
	@Override
	public void onCreate() {
		progressIntent  = new Intent();
		progressIntent.setAction("android.intent.action.OfflineDownNotificationReceiver");
		notification = new Notification();
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		int width = UiUtils.getWindowWidth(OfflineDownService.this) - UiUtils.dpToPx(OfflineDownService.this, 22F);
		int height = UiUtils.getWindowHeight(OfflineDownService.this) - UiUtils.dpToPx(OfflineDownService.this, 22F);
		// Example: if the window is 1080 by 1920 and 22dp comes to 66px, this gives min(1014,
		// 1854) = 1014, and the cap below lowers it to 1000.
		maxImageSize = width >= height ? height : width;
		maxImageSize = maxImageSize > 1000 ? 1000 : maxImageSize;
		offlineManager = new OfflineManager(OfflineDownService.this);
		offlineCache = new OfflineCache(OfflineDownService.this);
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		downloadState = 0;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info("OfflineDownService", "onStartCommand");
		if (downloadState != 1) { // 未在下载时开启下载线程
			downloadState = 1;
			new Thread(new DownloadTask(OfflineDownService.this)).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
