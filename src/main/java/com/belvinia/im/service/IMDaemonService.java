package com.belvinia.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvinia.im.Constact;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps IMService alive: every 10 minutes it starts IMService again when its process is gone
 * (IMService watches this one the same way). IMPush starts both together, so the first check
 * waits one period.
 */
public class IMDaemonService extends Service {

	private Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (!Utils.isProessRunning(getApplicationContext(), Constact.PROGRESS_NAME_SERVICE)) {
						getApplicationContext().startService(new Intent(getApplicationContext(), IMService.class));
					}
				}
			}, 10 * 60 * 1000, 10 * 60 * 1000);
		}
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
}
