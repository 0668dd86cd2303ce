package app.evnenia.notify;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.belvinia.evnenia.R;

import com.belvinia.evnenia.activity.ChatActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.api.NotifyApi;
import com.belvinia.evnenia.api.PushApi;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Group;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Message;
import com.belvinia.evnenia.entity.NoticeMessage;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.entity.VoiceMessage;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.voice.FileDownloadQueue;

import app.config.StoragePaths;
import app.chat.db.MessageDb;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import app.network.CompatAsyncTask;

/**
 * Process-wide singleton that turns pushes into notifications, cached messages, vibration and
 * unread counts. The user, group and activity fields are set by callers and compared against
 * message senders.
 */
public class NotificationHelper {
	private static NotificationHelper instance = null;
	private static Context appContext;
	private static NotificationManager notificationManager;
	private static Ringtone ringtone;
	private static Uri soundUri;
	private Activity activity = null;
	private User user = null;
	private Group group = null;
	private static Vibrator vibrator;


	/**
	 * Lazily initialized under the class lock. The static context, manager, vibrator and ringtone
	 * exist only after the first call, and every other method depends on them.
	 */
	public static synchronized NotificationHelper getInstance() {

		if (instance == null) {
			instance = new NotificationHelper();
			appContext = EvneNiaApp.getAppContext();

			notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
			// The sound URI points at a resource of this app by numeric id, under the app's
			// package name.
			soundUri = Uri.parse("android.resource://" + appContext.getPackageName() + "/2131755008");
			ringtone = RingtoneManager.getRingtone(appContext, soundUri);

		}
		return instance;
	}

	private void readSenderInfo(Message msg, User user, Group group) {
		msg.getSummary();

		if (user == null) {
			group.getNick();
		} else {
			user.getNick();
		}
	}

	/**
	 * 是否正在振动
	 */
	boolean vibrating;

	/**
	 * 让设备振动一次
	 */
	private void vibrate(long milliseconds) {
		// Locks on the class so overlapping pushes start only one vibration at a time. The flag
		// clears 800 ms after the vibration length, so 200 ms blocks new vibrations for 1000 ms.
		synchronized (NotificationHelper.class) {
			if (!vibrating) {
				vibrating = true;
				vibrator.vibrate(milliseconds);
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						vibrating = false;
					}
				}, milliseconds + 800); // 比设备振动时间长800ms
			}
		}
	}

	/**
	 * Type 1 posts a link notification, type 3 handles a chat message and type 2 a notice. Any
	 * other type is ignored.
	 */
	public void handlePush(int pushType, final JSONObject json) {

		switch (pushType) {

			case 1: {
				String title = appContext.getString(R.string.app_name);
				int linkId = json.optInt("link_id");
				Link link = new PushApi(appContext).fetchLink(linkId);
				String text = json.optString("title");
				Intent intent = new Intent(appContext, CommentActivity.class);
				intent.putExtra("clickType", "0");
				intent.putExtra("pushLink", link);
				if (!EvneNiaApp.isAppInForeground()) {
					intent.putExtra("backToMain", true);
				}
				intent.putExtra("linksId", linkId);
				// FLAG_CANCEL_CURRENT replaces an earlier intent with request code 0, so only the
				// newest extras stay live. FLAG_IMMUTABLE is required when targeting Android 12
				// and later.
				PendingIntent launchIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				// The link id doubles as the notification id, so a later push for the same link
				// replaces the earlier notification.
				showNotification(linkId, title, text, text, launchIntent);
			}
			break;

			case 3: {
				if (UserApi.isLoggedIn()) {
					// Type defaults to 6 when absent. A type 2 message is cast to VoiceMessage and
					// marked unplayed.
					final Message msg = Message.getInstanse(json.optInt("type", 6));
					msg.parseJson(json);
					if (msg.getType() == 2) {
						((VoiceMessage) msg).setPlayed(false);
					}
					msg.setSelf(false);
					msg.setState(1);

					final User sender = msg.getUser();
					final Group senderGroup = msg.getGroup();
					// A message with neither a sender user nor a group is dropped; the break
					// leaves the switch.
					if (sender == null && senderGroup == null) {
						break;
					}
					new CompatAsyncTask<Integer, Void, Integer>() {
						@Override
						protected Integer doInBackground(Integer... param) {

							// Voice audio is saved under the group id or the user's jid. The path
							// is set only for an existing, non-empty file.
							if (msg.getType() == 2) {
								VoiceMessage voiceMsg = (VoiceMessage) msg;
								File file = new FileDownloadQueue(appContext).downloadFile(StoragePaths.getVoiceDir(voiceMsg.isGroupMessage() ? voiceMsg.getGroup().getId() : voiceMsg.getUser().getJid()), voiceMsg.getUrl());
								if (file != null && file.exists() && file.length() > 0) {
									voiceMsg.setFilePath(file.getAbsolutePath());
								}
							}
							return 1;
						}

						@Override
						protected void onPostExecute(Integer result) {
							super.onPostExecute(result);
							// 如果结果码为非成功，则直接返回
							if (result != 1) {
								return;
							}
							if (EvneNiaApp.isAppInForeground()) {
								// A message from the user or group set on this helper goes to
								// cacheMessageTalking when the set activity is a ChatActivity. All
								// others use cacheMessage. These writes run on new threads while
								// the app is in the foreground, and directly on this thread
								// otherwise.
								if (sender != null && sender.equals(user) || senderGroup != null && senderGroup.equals(group)) {
									if (activity != null && activity instanceof ChatActivity) {
										new Thread() {
											public void run() {
												MessageDb.cacheMessageTalking(appContext, msg);
											}
										}.start();
									} else {
										new Thread() {
											public void run() {
												MessageDb.cacheMessage(appContext, msg);
											}
										}.start();
									}

								} else {
									new Thread() {
										public void run() {
											MessageDb.cacheMessage(appContext, msg);
										}
									}.start();
								}

								// With the screen locked, the sender info is read instead of
								// vibrating.
								if (UiUtils.isKeyguardLocked(appContext)) {
									readSenderInfo(msg, sender, senderGroup);
								} else {
									vibrate(200);
								}
							} else {
								MessageDb.cacheMessage(appContext, msg);
								readSenderInfo(msg, sender, senderGroup);
							}
						}
					}.executeCompat();
				}


			}
			break;

			case 2: {
				if (UserApi.isLoggedIn()) {
					// Vibrates only when the app is in the foreground and unlocked; otherwise it
					// parses the notice.
					if (EvneNiaApp.isAppInForeground() && !UiUtils.isKeyguardLocked(appContext)) {
						vibrate(200);
					} else {
						NoticeMessage msg = new NoticeMessage();
						msg.parseJson(json);
						msg.getContent();
					}

					// 未读消息记数加一
					int adviceCount = NotifyApi.getAdviceCount(appContext);
					// The unread count rises by one in both branches, but only for a logged-in
					// user.
					NotifyApi.saveAdviceCount(appContext, adviceCount + 1);
				}

			}
			break;
		}
	}

	public void cancelAll() {
		notificationManager.cancelAll();
	}

	public Group getGroup() {
		return group;
	}

	public User getUser() {
		return user;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * 在通知栏显示通知消息。
	 */
	public void showNotification(int id, String contentTitle, String contentText, String ticker, PendingIntent intent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
		builder.setContentTitle(contentTitle);
		builder.setContentText(contentText);
		builder.setTicker(ticker);
		// Tapping dismisses the notification. Posting with an existing id replaces that
		// notification.
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(R.drawable.notification_small_icon);
		builder.setContentIntent(intent);
		Notification notification = builder.build();
		notificationManager.notify(id, notification);
	}


	/**
	 * Plays only in the foreground. A ringtone already playing is restarted rather than layered.
	 */
	public void playRingtone() {
		// getRingtone gives null where the sound can't be opened
		if (EvneNiaApp.isAppInForeground() && ringtone != null) {
			if (ringtone.isPlaying()) {
				ringtone.stop();
			}
			ringtone.play();
		}
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

}
