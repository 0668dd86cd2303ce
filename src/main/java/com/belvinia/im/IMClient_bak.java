/*
 * A singleton client that hands connection work to a Worker running on a two-thread pool and
 * drives that Worker from one Timer. The first open creates the Worker and schedules four
 * repeating tasks at periods from IMClientConstant: reconnect checks, sending every cached message
 * again, pings, and checkCloseConn. Later opens call the Worker's reconnect instead. Handlers, the
 * state handler and the token are stored here and also pushed to the Worker when it exists. close
 * clears the token and server URL on the Worker, closes its connection and cancels the timer.
 */
package com.belvinia.im;

import com.belvinia.im.base.BaseObject;
import com.belvinia.im.config.IMClientConstant;
import com.belvinia.im.log.LogUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IMClient_bak extends BaseObject {
	public static final String TAG = "com.belvinia.im.IMClient_bak";
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);

	private static IMClient_bak imClient = null;

	/**
	 * Messages held here are sent again on every CHECK_RESEND_TIME tick for as long as they
	 * remain.
	 */
	Map<String, Message> messageCache = new ConcurrentHashMap<String, Message>();

	private volatile long lastReceiveTime = 0;

	private volatile long lastSendTime = 0;

	private IMClient_bak() {

	}

	private Map<String, MessageHander> handlers = new ConcurrentHashMap<String, MessageHander>();

	/**
	 * Static, like WORKER_THREAD and TIMER_THREAD, so this state belongs to the class rather than
	 * to the instance.
	 */
	private static String token;

	public static boolean isDebuge = false;

	private StateHander stateHander;

	public static synchronized IMClient_bak getInstance() {
		if (imClient == null)
			imClient = new IMClient_bak();

		return imClient;
	}

	/**
	 * Registered here and also on the Worker when one already exists.
	 */
	public void addMessageHander(String key, MessageHander messageHander) {
		this.handlers.put(key, messageHander);
		if (WORKER_THREAD != null)
			WORKER_THREAD.addMessageHander(key, messageHander);
	}

	public void addStateHander(StateHander stateHander) {
		this.stateHander = stateHander;
		if (WORKER_THREAD != null)
			WORKER_THREAD.setStateHander(stateHander);
	}

	/**
	 * Any exception, including one from a Worker not yet created, is swallowed so it cannot escape
	 * into the Timer thread, where an uncaught exception stops every scheduled task.
	 */
	void checkCache() {
		try {
			for (Message message : messageCache.values())
				WORKER_THREAD.send(message);
		} catch (Exception e) {

		}

	}

	void checkCloseConn() {
		WORKER_THREAD.checkCloseConn();
	}

	protected void checkReconnect() {
		WORKER_THREAD.checkReconnect();
	}

	/**
	 * The Worker is kept, but TIMER_THREAD becomes null, so a later open builds a new Worker and a
	 * new timer.
	 */
	public void close() {
		if (WORKER_THREAD != null) {
			token = null;
			WORKER_THREAD.setToken(null);
			WORKER_THREAD.setServer_url(null);
			WORKER_THREAD.closeConn();
		}

		if (TIMER_THREAD != null) {
			TIMER_THREAD.cancel();
			TIMER_THREAD = null;
		}
		LogUtils.writeLog(TAG, "close");
	}

	public Map<String, MessageHander> getHandlers() {
		return handlers;
	}

	public long getLastReceiveTime() {
		return lastReceiveTime;
	}

	public long getLastSendTime() {
		return lastSendTime;
	}

	public StateHander getStateHander() {
		return stateHander;
	}

	public String getToken() {
		return token;
	}

	private static Worker WORKER_THREAD;

	private static Timer TIMER_THREAD;

	public void open() {
		LogUtils.writeLog(TAG, "open");
		// TIMER_THREAD marks the first open: null means the Worker and timer must be created.
		if (TIMER_THREAD == null) {
			WORKER_THREAD = new Worker(this);

			TIMER_THREAD = new Timer();
			// Each task starts at delay 0 and repeats on its own period; all four run one after
			// another on the single Timer thread.
			TIMER_THREAD.schedule(new TimerTask() {
				@Override
				public void run() {
					checkReconnect();
				}
			}, 0, IMClientConstant.REC_TIMEOUT);

			TIMER_THREAD.schedule(new TimerTask() {
				@Override
				public void run() {
					checkCache();
				}
			}, 0, IMClientConstant.CHECK_RESEND_TIME);

			TIMER_THREAD.schedule(new TimerTask() {
				@Override
				public void run() {
					sendPing();
				}
			}, 0, IMClientConstant.HEART_BEAT_TIME);

			TIMER_THREAD.schedule(new TimerTask() {
				@Override
				public void run() {
					checkCloseConn();
				}
			}, 0, IMClientConstant.SLEEP_TIME);
			// The Worker runs on the pool and takes one of its two threads.
			threadPool.execute(WORKER_THREAD);

		} else {
			LogUtils.writeLog(TAG, "reconnect");
			reconnect();
		}
	}

	public void reconnect() {
		WORKER_THREAD.reconnect();
	}

	void sendPing() {
		WORKER_THREAD.send(Message.PING, true);
	}

	public void setHandlers(Map<String, MessageHander> handlers) {
		this.handlers = handlers;
	}

	public void setIsDebug(boolean isDebug) {
		IMClient_bak.isDebuge = isDebug;
	}

	public void setLastReceiveTime(long lastReceiveTime) {
		this.lastReceiveTime = lastReceiveTime;
	}

	public void setLastSendTime(long lastSendTime) {
		this.lastSendTime = lastSendTime;
	}

	public void setStateHander(StateHander stateHander) {
		this.stateHander = stateHander;
	}

	/**
	 * Stores the token, passes it to an existing Worker, then opens; open either creates the
	 * Worker and timer or calls reconnect.
	 */
	public void setToken(String token) {
		IMClient_bak.token = token;
		if (WORKER_THREAD != null)
			WORKER_THREAD.setToken(token);
		open();
	}
}
