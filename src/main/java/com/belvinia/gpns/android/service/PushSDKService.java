/*
 * Runs the push client as a long-lived Android service that logs on to the push server, queues and
 * sends per-package registrations, and reports results back to apps. Server replies arrive through
 * onPush and onResult. onResult turns them into codes posted as Messages to every PushHandler in
 * the shared static handlers list, and those handlers drive the public methods here. A named
 * LocalServerSocket acts as a cross-process lock, so only the process that binds it starts logon.
 * Static state (logon state, retry delay, wake-lock counts) is shared by all callers, while the
 * registration maps belong to the running instance and are rebuilt on each start command.
 */
package com.belvinia.gpns.android.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.LocalServerSocket;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.belvinia.gpns.SdkCleanup;
import com.belvinia.gpns.android.a.LogonPacket;
import com.belvinia.gpns.android.a.RegisterPacket;
import com.belvinia.gpns.android.a.RegisterResponse;
import com.belvinia.gpns.android.b.ConnectionManager;
import com.belvinia.gpns.android.c.Heartbeat;
import com.belvinia.gpns.android.d.ResponseDispatcher;
import com.belvinia.gpns.android.e.PersistentStore;
import com.belvinia.gpns.android.util.BaseResponse;
import com.belvinia.gpns.android.util.DeviceInfo;
import com.belvinia.gpns.android.util.ErrorCode;
import com.belvinia.gpns.android.util.Logger;
import com.belvinia.gpns.android.util.MessageListener;
import com.belvinia.gpns.android.util.RequestPacket;
import com.belvinia.gpns.android.util.ResultStatus;
import com.belvinia.gpns.android.util.SdkController;
import com.belvinia.gpns.android.util.ServiceUtil;
import com.belvinia.gpns.android.util.StatusResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class PushSDKService extends Service implements MessageListener{

	/**
	 * Passed to ServiceUtil.setHeartbeatInterval on every start command; its unit is whatever
	 * ServiceUtil expects.
	 */
	private static int heartbeatInterval = 300;
	/**
	 * Set by the constructor, so it refers to the most recently constructed service object.
	 */
	public static PushSDKService instance = null;

	/**
	 * Non-null only while this process holds the bound name; tryCreateLocalServer and
	 * stopLocalServer set and clear it.
	 */
	static LocalServerSocket localServerSocket;
	/**
	 * Grows by 60 on each scheduled retry, capped at 600; see scheduleLogonDelay.
	 */
	public static int logonDelayTime = 0;

	static PowerManager.WakeLock fullWakeLock = null;
	static int fullWakeLockCount = 0;
	static long fullWakeLockTimestamp = 0;
	static String fullWakeLockTag = null;

	static PowerManager.WakeLock partialWakeLock = null;
	static int partialWakeLockCount = 0;
	static long partialWakeLockTime = 0;
	static String partialWakeLockTag = null;

	/**
	 * Set to 0 by clearConnection and to 1 by sendLogon; startLogonThread and retryRegister treat
	 * any value other than 2 as not yet logged on.
	 */
	public static int logonState = 0;
	/**
	 * While true, tryCreateLocalServer will not bind the socket again, so no logon starts until
	 * clearStopFlag runs.
	 */
	private static boolean stopped = false;
	private static boolean running = false;
	/**
	 * Once true, further scheduleLogonDelay calls neither grow the delay nor schedule another
	 * attempt.
	 */
	public static boolean delayScheduled = false;
	
	/**
	 * Every PushHandler that receives dispatched Messages; all access is synchronized on the list
	 * itself.
	 */
	private static ArrayList handlers = new ArrayList();

	private String mobileClientId;
	private String clientId;
	/**
	 * Package name mapped to registration key, loaded from PersistentStore on start and saved back
	 * when an entry is removed.
	 */
	HashMap registeredPackages;
	/**
	 * Queued registrations, each a String[] of {registrationKey, packageName}, waiting for logon
	 * or a retry.
	 */
	Vector pendingRegistrations;
	private Heartbeat heartbeat;
	private PushHandler pushHandler;
	/**
	 * Maps a register packet's request id to the package that asked, so a server reply can be
	 * matched to its caller.
	 */
	private Hashtable pendingPackages = new Hashtable();

	public PushSDKService() {
		super();
		instance = PushSDKService.this;
	}

	/**
	 * Posts a Message with what 1003 and the code in arg1; onResult uses 0 for logon success, 2
	 * for error 401 and 1 for other failures.
	 */
	private static void postCode(int code){
		Message msg = Message.obtain();
		msg.what = 1003;
		msg.arg1 = code;
		dispatchMessage(msg);
	}

	/**
	 * Same as postCode but with what 1005 and the payload in obj, used for registration results.
	 */
	private static void postCodeWithObject(int code, Object obj){
		Message msg = Message.obtain();
		msg.what = 1005;
		msg.arg1 = code;
		msg.obj  = obj;
		dispatchMessage(msg);
	}

	/**
	 * Each handler gets its own copy from Message.obtain(msg), because one Message instance cannot
	 * sit in more than one queue.
	 */
	public static void dispatchMessage(Message msg){
		synchronized (handlers) {
			Iterator itr = handlers.iterator();
			while(itr.hasNext()){
				((PushHandler)itr.next()).sendMessage(Message.obtain(msg));
			}
		}
	}

	/**
	 * Reference-counts callers on a single underlying wake lock: it calls acquire only when the
	 * lock is not held, so one release frees it however many tags are counted.
	 */
	public static void acquirePartialWakeLock(String tag) {

		synchronized (partialWakeLock) {
			// Clamps a count driven negative by extra releases, so the next acquire starts from
			// zero.
			if (partialWakeLockCount < 0) {
				Logger.trace();
				partialWakeLockCount = 0;
			}

			if (partialWakeLockCount == 0) {
				if (!partialWakeLock.isHeld()) {
					partialWakeLock.acquire();
					partialWakeLockTag = tag;
					// Acquisition time is kept so that releasePartialWakeLock can force a release
					// after 120 seconds.
					partialWakeLockTime = System.currentTimeMillis();
				} else {
					Logger.trace();
				}
			} else {
				if (!partialWakeLock.isHeld()) {
					partialWakeLock.acquire();
					partialWakeLockTag = tag;
					partialWakeLockTime = System.currentTimeMillis();
					Logger.trace();
				}
			}

			partialWakeLockCount++;

			String logLine = "acquirePartialWakeLock: " + tag + " count = " + partialWakeLockCount;
			Logger.trace();
		}
	}

	public static boolean isRunning() {
		return running;
	}

	public static void clearStopFlag() {
		stopped = false;
	}

	/**
	 * Decrements the count and releases the lock when it reaches zero. While other holders remain,
	 * a lock held longer than 120000 ms is force-released and the count reset; for example, two
	 * holders acquired at time t and one released at t plus 130 s leaves count 1, so the lock is
	 * released and the count becomes 0.
	 */
	public static void releasePartialWakeLock(String tag) {
		synchronized (partialWakeLock) {
			partialWakeLockCount--;

			if (partialWakeLockCount < 0) {
				Logger.trace();
				partialWakeLockCount = 0;
			}

			if (partialWakeLockCount == 0) {
				if (partialWakeLock.isHeld()) {
					partialWakeLock.release();
					partialWakeLockTag = null;
				} else {
					Logger.trace();
				}
			} else {
				if (partialWakeLock.isHeld()) {
					long currentTimeMillis = System.currentTimeMillis();
					if (currentTimeMillis > partialWakeLockTime + 120 * 1000) {
						(new StringBuilder(String.valueOf(partialWakeLockTag))).append(" acquirePartialWakeLock too long, release it").toString();
						Logger.trace();
						partialWakeLock.release();
						partialWakeLockTag = null;
						partialWakeLockCount = 0;
					}
				} else {
					Logger.trace();
				}
			}

			String logLine = "releasePartialWakeLock: " + tag + " count = "
					+ partialWakeLockCount;
			Logger.trace();
		}
	}


	/**
	 * Payload is {null, packetName}: the first slot carries the server-side name only on success,
	 * which posts 200 directly.
	 */
	private static void postRegisterResult(String packetName, int result) {
		postCodeWithObject(result, new String[]{null, packetName});
	}

	/**
	 * Matches on the package-name slot and removes only the newest matching entry, scanning from
	 * the end.
	 */
	private void removePendingRegistration(String packetName) {
		for (int i = pendingRegistrations.size() - 1; i >= 0; i--) {
			String registration[] = (String[]) pendingRegistrations
					.elementAt(i);
			if (packetName.equals(registration[1])) {
				pendingRegistrations.remove(i);
				break;
			}
		}
	}

	/**
	 * Drops the connection and schedules a delayed retry; restartLogonAfterFailure below does
	 * exactly the same.
	 */
	public static void restartLogon() {
		clearConnection();
		scheduleLogonDelay();
	}

	public static void restartLogonAfterFailure() {
		clearConnection();
		scheduleLogonDelay();
	}

	/**
	 * Resets logonState to 0 before disconnecting, so a later startLogonThread will start a new
	 * LogonThread.
	 */
	public static void clearConnection() {
		logonState = 0;
		ConnectionManager.getInstance().disconnect();
		ServiceUtil.reset();
	}

	/**
	 * Sends a bare Message with what 1001 to every handler.
	 */
	public static void notifyLogonReady() {
		Message msg = Message.obtain();
		msg.what = 1001;
		dispatchMessage(msg);
	}

	public static void stopLocalServer() {
		// Set before closing so that a concurrent or later tryCreateLocalServer does not bind the
		// name again.
		stopped = true;

		clearConnection();

		try {
			if (localServerSocket != null) {
				localServerSocket.close();
				localServerSocket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static void cancelLogonSchedule() {
		ServiceUtil.cancelLogonSchedule();
	}

	/**
	 * Returns false only when this call bound the socket. Binding a name that is already in use
	 * throws IOException, and that case, a stopped service or an existing socket all return true,
	 * so only one binder goes on to log on.
	 */
	private static boolean tryCreateLocalServer() {
		boolean alreadyRunning = true;
		try {
			if ((!stopped) && (localServerSocket == null)) {
				localServerSocket = new LocalServerSocket("com.belvinia.gpns");
				alreadyRunning = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return alreadyRunning;
	}

	/**
	 * Backoff grows linearly: starting from 0, successive scheduled calls use 60, 120 and so on,
	 * reaching 600 on the tenth and staying there.
	 */
	static void scheduleLogonDelay() {
		Logger.trace();

		if (!delayScheduled) {
			logonDelayTime += 60;

			if (logonDelayTime > 600) {
				logonDelayTime = 600;
			}

			delayScheduled = true;
			String logLine = "logonDelayTime:" + logonDelayTime;
			Logger.trace();

			ServiceUtil.scheduleLogon(logonDelayTime);
		}
	}

	@Override
	public final Boolean onPush(BaseResponse value) {
		// Null responses are ignored; all non-null pushes are routed by ResponseDispatcher. The
		// return value is always null.
		if (value != null) {
//			在这里就将返回的广播信息进行一个分类转发
			ResponseDispatcher.getInstance().dispatch(value);
		}

		return null;
	}

	@Override
	public final Boolean onResult(BaseResponse value, String token) {
		if (token == null) {
			return null;
		}

		// Logon reply. Auth state is cleared first whatever the outcome; a null value posts
		// nothing.
		if ("setAuth".equals(token)) {
			ServiceUtil.clearAuth();
			if (value != null) {
				if (((StatusResponse)value).getStatus() == ResultStatus.SUCCESS) {
//					向服务器发送一个0x0C指令
					RequestPacket setDoActive = new RequestPacket();
					setDoActive.setCommand(RequestPacket.ACTIVE);

					try {
						// A failure to send the active command is only logged, and logon is still
						// reported as successful below.
						ConnectionManager.getInstance().send(setDoActive, null, null);
					} catch (Exception e) {
						Logger.error();
						e.printStackTrace();
					}

					ServiceUtil.onLogonSuccess();
					postCode(0);
				} else if (((StatusResponse)value).getStatus() == ResultStatus.FAILURE) {
					Logger.trace();

					ErrorCode errorCode = value.getError();
					if (errorCode == null) {
						postCode(1);
					} else {
						int errorCodeInt = errorCode.getCode();
						String logLine = "logon error code:" + errorCodeInt;
						Logger.trace();
						switch (errorCodeInt) {
						// Error 401 maps to posted code 2; any other error code, or a missing one,
						// maps to 1.
						case 401:
							postCode(2);
							break;
						default:
							postCode(1);
						}
					}

				}
			}
		} else if ("setRegisterUser".equals(token) && value != null) {
			Logger.trace();
			if (((StatusResponse)value).getStatus() == ResultStatus.SUCCESS) {
				Logger.trace();

				RegisterResponse regByServer = (RegisterResponse) value;
				String packetName = regByServer.getPacketName();
				String requestId = regByServer.getRequestId();
				Logger.trace();

				String registeredPackage;
				// Uses the local package recorded under this request id, not the server's packet
				// name, to find the queued entry and to address the result.
				registeredPackage = (String)pendingPackages.get(requestId);
				pendingPackages.remove(requestId);
				removePendingRegistration(registeredPackage);

				// Payload is {serverPacketName, localPackage}, the only registration result whose
				// first slot is filled.
				postCodeWithObject(200, new String[]{packetName, registeredPackage});
			} else if (((StatusResponse)value).getStatus() == ResultStatus.FAILURE) {
				String requestId = ((BaseResponse) value).getRequestId();
				String registrationKey = (String) pendingPackages.get(requestId);
				pendingPackages.remove(requestId);

				Logger.trace();
				ErrorCode errorCode = ((BaseResponse) value).getError();
				if (errorCode == null) {
					postRegisterResult(registrationKey, 400);
				} else {
					int errorCodeInt = errorCode.getCode();
					String logLine = (new StringBuilder("register error code:"))
							.append(errorCodeInt).toString();
					Logger.trace();
					switch (errorCodeInt) {
					// Only error 500 removes the queued entry; other errors post 400 and leave it
					// queued for a later retry.
					case 500:
						removePendingRegistration(registrationKey);
						postRegisterResult(registrationKey, 500);
						break;
					default:
						postRegisterResult(registrationKey, 400);
					}
				}

			} else {
				// Any status other than success or failure also posts 400 without removing the
				// queued entry.
				String requestId = ((BaseResponse) value).getRequestId();
				String packageName = (String) pendingPackages.get(requestId);
				pendingPackages.remove(requestId);
				postRegisterResult(packageName, 400);

			}
		}

		return null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (handlers) {
			handlers.remove(pushHandler);
		}
		ServiceUtil.release();
		ServiceUtil.stopHeartbeat();
		ServiceUtil.reset();
		ServiceUtil.clearAuth();
		ServiceUtil.stopLogon();
		SdkCleanup.cleanup();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.error();

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// The full wake lock and its count are recreated on every start command; the partial wake
		// lock is created once. This instance's handler is added to the shared list once.
		fullWakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "LaBiFullWakeLock");
		fullWakeLockCount = 0;

		if (partialWakeLock == null) {
			partialWakeLock = powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "LaBiPartialWakeLock");

			partialWakeLockCount = 0;
		}

		// Registrations are reloaded from persistent storage on each start, and the pending queue
		// below is replaced, dropping any entries queued before.
		registeredPackages = PersistentStore.load();
		if (registeredPackages == null) {
			registeredPackages = new HashMap();
		}

		pendingRegistrations = new Vector();

		// The service becomes the SDK's listener, so server replies reach onPush and onResult.
		SdkController.getInstance().setMessageListener(this);
		if (pushHandler == null) {
			pushHandler = new PushHandlerImpl(PushSDKService.this);
		}
		PushHandler handler = pushHandler;
		synchronized(handlers){
			if (handlers == null) {
				handlers = new ArrayList();
			}

			if (!handlers.contains(handler)) {
				handlers.add(handler);
			}
		}
		running = true;

		ServiceUtil.setHeartbeatInterval(heartbeatInterval);

		// Try to launch the local server. If this succeeds, we must be the
		// first available service.
		if (!tryCreateLocalServer()) {
			try {
				startLogonThread();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//启动一个作为foreground的service而不是background，其优先级在内存不足的情况下更高
		startForeground(0, new Notification());
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Same gate as onStartCommand: logon is attempted only if this call binds the local socket.
	 */
	public final void checkLogon() {
		if (!tryCreateLocalServer()) {
			try {
				Log.d("PushSDKService","XXXXXXXXXX  check SDKWorking to logon XXXXXXXXXXXXXXXX");
				startLogonThread();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void sendHeartbeat() {
		if (heartbeat == null)
			heartbeat = new Heartbeat();

		heartbeat.start();
	}

	/**
	 * packageAndKey is {packageName, registrationKey}. The entry is removed and persisted only when the
	 * stored key matches, so a stale key does not drop a newer registration.
	 */
	public final void removeRegisteredPackage(String packageAndKey[]) {
		if (packageAndKey == null) {
			return;
		}
		String callingPacketName = packageAndKey[0];
		String registrationKey = packageAndKey[1];
		if (TextUtils.isEmpty(callingPacketName) || registeredPackages == null) {
			return;
		}
		String cachedValue = (String) registeredPackages
				.get(callingPacketName);
		if (!TextUtils.isEmpty(cachedValue) && cachedValue.equals(registrationKey)) {
			registeredPackages.remove(callingPacketName);
			PersistentStore.save(registeredPackages);
		}
	}

	/**
	 * Failure notice to a package, sent with an empty client_id and delivered only to receivers
	 * holding the given permission.
	 */
	public final void broadcastRegistResult(String pkgNameToRespond, int result) {
		Logger.trace();
		if (!TextUtils.isEmpty(pkgNameToRespond)) {
			Intent registrationResult = new Intent(pkgNameToRespond
					+ ".registration");
			registrationResult.putExtra("result", result);
			registrationResult.putExtra("client_id", "");
			registrationResult.putExtra("ResultType", "RESULT_REGIST");
			sendBroadcast(registrationResult, "com.gpns.permission.send");
		}
	}

	/**
	 * The store-update broadcast is sent even when the key is empty; the per-package result goes
	 * out only when a key exists.
	 */
	public final void broadcastRegistrationResult(String registrationKey, String packageName, int result) {
		Logger.trace();

		Intent i = new Intent("com.belvinia.gpns.android.intent.UPDATESDKSTORE");
		i.putExtra("client_id", registrationKey);
		i.putExtra("packetName", packageName);
		sendBroadcast(i, "com.gpns.permission.send");

		if (!TextUtils.isEmpty(registrationKey)) {
			Intent intent = new Intent(packageName + ".registration");
			intent.putExtra("result", result);
			intent.putExtra("client_id", registrationKey);
			intent.putExtra("ResultType", "RESULT_REGIST");
			sendBroadcast(intent, "com.gpns.permission.send");
		}
	}

	/**
	 * Unlike the other broadcasts, this does not check whether pkgNameToRespond is empty.
	 */
	public final void broadcastDestroyResult(String pkgNameToRespond, int result) {
		Intent in = new Intent(pkgNameToRespond + ".registration");
		in.putExtra("ResultType", "RESULT_DESTORY");
		in.putExtra("result", result);
		sendBroadcast(in, "com.gpns.permission.send");
	}

	public final HashMap getRegisteredPackages() {
		return registeredPackages;
	}

	public final void startRegisterThread(String registrationKey) {
		RegisterThread thread = new RegisterThread(this, registrationKey);
		thread.start();
	}

	/**
	 * Asks ServiceUtil to connect every time, but starts a LogonThread only when logonState is not
	 * 2.
	 */
	public final void startLogonThread() {
		ServiceUtil.connect();
		if (logonState != 2) {
			LogonThread logon = new LogonThread(this);
			logon.start();
		}
	}

	/**
	 * Before logon it hands the work to a RetryRegisterThread; after logon it sends just the
	 * oldest queued entry, and any exception drops the attempt.
	 */
	public final void retryRegister() {
		if (logonState != 2) {
			try {
				RetryRegisterThread retryRegisterThread = new RetryRegisterThread(this, "");
				retryRegisterThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				if (pendingRegistrations.size() != 0) {
					String[] toRegister = (String[]) pendingRegistrations.elementAt(0);
					String registrationKey = toRegister[0];
					String packageName = toRegister[1];
					if (!TextUtils.isEmpty(registrationKey)) {
						if (!ConnectionManager.getInstance().isConnected()) {
							ConnectionManager.getInstance().connect();
						}

						String deviceId = DeviceInfo.getDeviceId();
						mobileClientId = "mobile_" + deviceId;
						RegisterPacket rp = new RegisterPacket();
						rp.setDeviceId(deviceId);
						rp.setPacketName(registrationKey);
						rp.setClientId(mobileClientId);
						rp.setVersion("1.0");

						// Recorded before sending, so the reply handled by onResult under
						// "setRegisterUser" can be traced back to this package.
						pendingPackages.put(rp.getRequestId(), packageName);
						ConnectionManager.getInstance().send(rp, this, "setRegisterUser");
					}
				}
			} catch (Exception e) {
				return;
			}

		}
	}

	/**
	 * Sends an unregister packet for the key; an empty key sends nothing.
	 */
	public final void unregisterUser(String appKey) {
		if (!TextUtils.isEmpty(appKey)) {
			if (!ConnectionManager.getInstance().isConnected()) {
				ConnectionManager.getInstance().connect();
			}

			String deviceId = DeviceInfo.getDeviceId();
			mobileClientId = "mobile_" + deviceId;

			RegisterPacket rp = new RegisterPacket();
			rp.setDeviceId(deviceId);
			rp.setType(ResultStatus.UNREGISTER);
			rp.setToken(appKey);
			rp.setClientId(mobileClientId);
			rp.setVersion("1.0");

			ConnectionManager.getInstance().send(rp, this, "delRegisterUser");
		}
	}

	public final void sendLogon() {
		// Marks logon as in progress before connecting; the reply arrives in onResult under the
		// "setAuth" token.
		logonState = 1;
		if (!ConnectionManager.getInstance().isConnected()) {
			ConnectionManager.getInstance().connect();
		}

		String deviceId = DeviceInfo.getDeviceId();
		mobileClientId = "mobile_" + deviceId;
		LogonPacket lp = new LogonPacket();
		// The device id serves as both account and password, and the client id is "mobile_"
		// followed by the same id.
		lp.setAccount(deviceId);
		lp.setPassword(deviceId);
		lp.setClientId(mobileClientId);
		lp.setVersion("1.0");

		ConnectionManager.getInstance().send(lp, this, "setAuth");
	}

	/**
	 * Does nothing when the queue is empty, and exceptions from retryRegister are swallowed.
	 */
	public final void retryPendingRegistrations() {
		if (pendingRegistrations.size() == 0) {
			return;
		}

		try {
			retryRegister();
		} catch (Exception e) {}
	}

	/**
	 * Posts 401 for every queued package and empties the queue; scanning backward keeps index
	 * removal from skipping entries.
	 */
	public final void failPendingRegistrations() {

		for (int i = pendingRegistrations.size() - 1; i >= 0; i--) {
			String registrationKey[] = (String[]) pendingRegistrations.elementAt(i);
			postRegisterResult(registrationKey[1], 401);
			pendingRegistrations.remove(i);
		}
	}
}
