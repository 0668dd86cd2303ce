/*
 * Process-wide entry point that controls the IM background services. start launches IMService and
 * IMDaemonService only when their processes (package name plus a suffix from Constact) are not
 * already running, and end stops each one only when it is running. setToken saves the token to
 * shared preferences and then starts IMService, and restart does nothing beyond that. pause closes
 * the IMClient singleton's connection but leaves the services alive.
 */
package com.belvinia.im;

import android.content.Context;
import android.content.Intent;

import com.belvinia.im.service.IMDaemonService;
import com.belvinia.im.service.IMService;
import com.belvinia.im.service.Utils;

public class IMPush {
	/**
	 * Lazily created singleton; the Context from the first getInstance call is kept for good, and
	 * contexts passed later are ignored.
	 */
	private static IMPush imPush;
	private Context mContext = null;

	private IMPush(Context ctx) {
		this.mContext = ctx;
	}

	private void endDaemonService() {
		String processName = mContext.getPackageName()
				+ Constact.PROGRESS_NAME_DAEMON_SERVICE;
		boolean running = Utils.isProessRunning(mContext, processName);
		if (running) {
			mContext.stopService(new Intent(mContext, IMDaemonService.class));
		}
	}

	private void endService() {
		String processName = mContext.getPackageName() + Constact.PROGRESS_NAME_SERVICE;
		boolean running = Utils.isProessRunning(mContext, processName);
		if (running) {
			mContext.stopService(new Intent(mContext, IMService.class));
		}
	}

	/**
	 * Synchronized so two threads racing on the first call cannot each build an instance.
	 */
	public synchronized static IMPush getInstance(Context ctx) {
		if (imPush == null) {
			imPush = new IMPush(ctx);
		}
		return imPush;
	}

	public void end() {
		endService();
		endDaemonService();
	}

	public void pause() {
		IMClient.getInstance().close();
	}

	public void restart(String token) {
		setToken(token);
	}

	public void setIsDebug(boolean isDebug) {
		IMClient.isDebuge = isDebug;
	}

	public void setToken(String token) {
		// The token is written synchronously before the service is started, so it is already
		// stored when IMService starts.
		Token.saveIMToken(token, this.mContext);
		this.mContext.startService(new Intent(this.mContext, IMService.class));
	}

	public void start() {
		startService();
		startDaemonService();
	}

	public void startDaemonService() {
		String processName = mContext.getPackageName() + Constact.PROGRESS_NAME_DAEMON_SERVICE;
		boolean running = Utils.isProessRunning(mContext, processName);
		if (!running) {
			mContext.startService(new Intent(mContext, IMDaemonService.class));
		}
	}

	public void startService() {
		String processName = mContext.getPackageName()
				+ Constact.PROGRESS_NAME_SERVICE;
		boolean running = Utils.isProessRunning(mContext, processName);
		if (!running) {
			mContext.startService(new Intent(mContext, IMService.class));
		}
	}
}
