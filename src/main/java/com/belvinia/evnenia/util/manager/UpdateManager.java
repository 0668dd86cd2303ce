/*
 * Downloads an update APK, shows progress in a notification and starts the package installer when
 * progress reaches 100. A lazily created singleton first receives a context and version info
 * through configure. requestDownload then asks for storage permission and starts an AsyncTask with
 * the version's URL. The task derives the target file from the URL, stores its path in the outer
 * apkPath field and hands the transfer to NetService. Progress callbacks flow through
 * publishProgress into notification updates on the main thread. installApk reads that same
 * apkPath, so the task must have set it first.
 */
package com.belvinia.evnenia.util.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.api.SettingApi;
import com.belvinia.evnenia.entity.VersionInfo;

import java.io.File;

import app.logging.Logger;
import app.network.DownloadListener;
import app.network.NetService;
import app.util.PermissionUtils;
import app.config.StoragePaths;

public class UpdateManager {

    /**
     * Set by configure and used for notifications, settings, the permission request and starting
     * the installer, so configure must run before requestDownload.
     */
    private Context context;
    private VersionInfo versionInfo;


    /**
     * Written by DownloadTask once the file name is known and read by installApk; when it is null
     * or empty, installApk returns without doing anything.
     */
    private String apkPath;

    public static UpdateManager instance;

    /**
     * Creates the shared instance on the first call and returns the same object afterwards, which
     * keeps the context and version info from the last configure.
     */
    public static UpdateManager getInstance() {
        if (instance == null)
            instance = new UpdateManager();
        return instance;
    }

    private void installApk() {
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }
        try {
            File file = new File(apkPath);
            Intent intent = new Intent();
            Uri apkUri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                apkUri = Uri.fromFile(file);
            } else {
                // The authority is the package name plus ".fileprovider" and must match a
                // FileProvider authority registered for the app.
                apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (apkUri == null) {
                Logger.log("uri empty");
                showInstallError();
            }
            // NEW_TASK is required because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as a path outside the provider's configured roots or no app able
            // to handle the intent, shows the same cached message.
            showInstallError();
        }
    }

    private void showInstallError() {
        ToastUtils.showCachedMessage(context, "安装出错，请到应用市场下载安装");
    }

    private void startDownload() {
        SettingApi.clearIgnoreAppUpdate(context);
        // Calls SettingApi to clear the ignore-update state and to set its pre-ignore count to 2
        // before the download begins.
        SettingApi.setPreIgnoreAppUpdateVersionTimes(context, 2);
        new DownloadTask(this.context).execute(versionInfo.getUrl());
    }

    public void requestDownload() {
        // The download starts from the callback passed to PermissionUtils, not directly from this
        // method.
        PermissionUtils.requestStoragePermission(context, () -> {
            startDownload();
        });
    }

    /**
     * Runs the download off the main thread and drives the notification from main-thread
     * callbacks: onPreExecute posts the notification and onProgressUpdate advances it.
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {
        private NotificationCompat.Builder notificationBuilder;
        private NotificationManager notificationManager;
        private Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        /**
         * Looks up the system service once and reuses it for the channel setup, the initial post
         * and every progress update.
         */
        private NotificationManager getNotificationManager() {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            return notificationManager;
        }


        @Override
        protected String doInBackground(String... s) {
            return downloadApk(s);
        }

        protected String downloadApk(String... params) {
            // Only the first argument, the update URL, is used; a null URL skips everything and
            // the task returns null.
            String url = params[0];
            if (null != url) {
                url = url.trim();
                String filePath = StoragePaths.getDownloadDir();
                String fileName = null;
                try {
                    // The text after the last slash becomes the file name, so a URL ending in
                    // "/files/app.apk" gives "app.apk". With no slash, lastIndexOf returns -1 and
                    // the whole URL is used.
                    fileName = url.substring(url.lastIndexOf("/") + 1);
                    apkPath = filePath + fileName;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                File installFile = new File(apkPath);
                if (installFile.exists()) {
                    // An earlier file at the same path is deleted so the download writes to a
                    // fresh file.
                    installFile.delete();
                }

                final String apkUrl = url;

                NetService.downloadFile(UpdateManager.this.context, apkUrl, filePath, fileName, new DownloadListener() {

                    // Starts at 0, so reports of 0 are dropped, and each later value is published
                    // once even if the listener reports it several times.
                    int lastProgress;

                    @Override
                    public void onProgress(int progress) {
                        if (lastProgress != progress) {
                            publishProgress(progress);
                            lastProgress = progress;
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
            return null;
        }

        protected void finishDownload(String file) {
            super.onPostExecute(file);
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            // Progress is shown against a maximum of 100, so values are percentages and a value of
            // 100 triggers the install step.
            notificationBuilder.setProgress(100, values[0], false);
            getNotificationManager().notify(3, notificationBuilder.build());
            notificationBuilder.setContentText("下载" + values[0] + "%");
            if (values[0] == 100) {
                notificationBuilder.setContentText("下载100%");
                notificationBuilder.setContentTitle("开始安装");
                notificationBuilder.setContentText("安装中...");
                // A maximum of 0 with indeterminate set to true turns the bar into an
                // indeterminate bar while the installer opens.
                notificationBuilder.setProgress(0, 0, true);
                getNotificationManager().notify(3, notificationBuilder.build());
                // Runs on the main thread, where AsyncTask delivers progress, and reads the
                // apkPath that downloadApk set.
                installApk();
            }
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            finishDownload(jsonStr);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id "channel_id" must match the id given to the builder below, or the
                // notification will not show on Android O and later.
                NotificationChannel channel = new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
                channel.canBypassDnd();//可否绕过，请勿打扰模式
                channel.enableLights(true);//闪光
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//锁屏时不显示通知
                channel.setLightColor(0xFFff0000);//指定闪光是的灯光颜色
                channel.canShowBadge();//桌面launcher消息角标
                channel.enableVibration(true);//是否允许震
                channel.getAudioAttributes();//获取系统通知响铃声音配置
                channel.getGroup();//获取通知渠道组
                channel.setBypassDnd(true);//设置可以绕过，请勿打扰模式
                channel.setVibrationPattern(new long[]{100, 100, 200});//震动的模式
                channel.shouldShowLights();//是否会有灯光
                getNotificationManager().createNotificationChannel(channel);
            }

            notificationBuilder = new NotificationCompat.Builder(UpdateManager.this.context, "channel_id");
            notificationBuilder.setSmallIcon(R.drawable.ic_icon_logo);

            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(UpdateManager.this.context.getResources(), R.drawable.ic_icon_logo));
            notificationBuilder.setContentTitle("下载");
            notificationBuilder.setContentText("正在下载");
            notificationBuilder.setWhen(System.currentTimeMillis());
            Intent notificationIntent = new Intent(UpdateManager.this.context, MainActivity.class);
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; tapping the
            // notification opens MainActivity.
            PendingIntent contentIntent = PendingIntent.getActivity(UpdateManager.this.context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            notificationBuilder.setProgress(100, 0, false);
            Notification notification = notificationBuilder.build();
            // Every notify uses id 3, so each update replaces this one notification.
            getNotificationManager().notify(3, notification);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }
    }


    public UpdateManager configure(Context context, VersionInfo versionInfo) {
        this.context = context;
        this.versionInfo = versionInfo;
        return this;
    }

}
