package com.belvinia.gpns.android.service;

import android.os.Message;
import android.text.TextUtils;

import com.belvinia.gpns.android.b.ConnectionManager;
import com.belvinia.gpns.android.e.PersistentStore;
import com.belvinia.gpns.android.util.Logger;
import com.belvinia.gpns.android.util.RequestPacket;
import com.belvinia.gpns.android.util.ServiceUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;

/**
 * What the push service does with each message its receivers and its connection post:
 * 1000 heartbeat alarm, 1001 logon ready, 1002 logon alarm, 1003 logon result (arg1: 0 logged on,
 * 1 failed, 2 refused, 4 timed out), 1004 check that a service is working, 1005 registration
 * result (arg1: 200 or an error; obj {client id, package}), 1006 register {app key, package},
 * 1007 registration made by another app's service {client id, package}, 1008 retry the queued
 * registrations, 1009 confirm handled pushes (obj: message ids), 1010 cancel {client id,
 * package}, 1011 packages gone.
 */
class PushHandlerImpl extends PushHandler {
	final PushSDKService service;

	PushHandlerImpl(PushSDKService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		Logger.trace();
		switch (msg.what) {
		case 1000:
			if (PushSDKService.logonState == 2) {
				service.sendHeartbeat();
			}
			break;
		case 1001:
		case 1008:
			service.retryPendingRegistrations();
			break;
		case 1002:
			PushSDKService.delayScheduled = false;
			service.startLogonThread();
			break;
		case 1003:
			onLogonResult(msg.arg1);
			break;
		case 1004:
			service.checkLogon();
			break;
		case 1005:
			onRegisterResult(msg.arg1, (String[]) msg.obj);
			break;
		case 1006:
			register((String[]) msg.obj);
			break;
		case 1007:
			storeRegistration((String[]) msg.obj);
			break;
		case 1009:
			confirm((String) msg.obj);
			break;
		case 1010:
			cancel((String[]) msg.obj);
			break;
		case 1011:
			packagesGone((String[]) msg.obj);
			break;
		default:
			super.handleMessage(msg);
		}
	}

	private void onLogonResult(int code) {
		switch (code) {
		case 0:
			service.retryPendingRegistrations();
			break;
		case 2:
			// the server refuses this device: nothing queued can be registered
			service.failPendingRegistrations();
			PushSDKService.clearConnection();
			break;
		default:
			PushSDKService.restartLogonAfterFailure();
			break;
		}
	}

	private void onRegisterResult(int code, String[] result) {
		if (result == null) {
			return;
		}
		String clientId = result[0];
		String packageName = result[1];
		if (code == 200) {
			if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(clientId)) {
				registered().put(packageName, clientId);
				PersistentStore.save(registered());
			}
			service.broadcastRegistrationResult(clientId, packageName, code);
			service.retryPendingRegistrations();
		} else {
			service.broadcastRegistResult(packageName, code);
			if (code == 400) {
				ServiceUtil.scheduleDelayRegister();
			}
		}
	}

	/** An app that is registered already gets its client id at once; the others are queued. */
	private void register(String[] request) {
		if (request == null || TextUtils.isEmpty(request[0]) || TextUtils.isEmpty(request[1])) {
			return;
		}
		String packageName = request[1];
		String clientId = (String) registered().get(packageName);
		if (!TextUtils.isEmpty(clientId)) {
			service.broadcastRegistrationResult(clientId, packageName, 200);
			return;
		}
		for (Object queued : service.pendingRegistrations) {
			if (packageName.equals(((String[]) queued)[1])) {
				return;
			}
		}
		service.pendingRegistrations.add(new String[] { request[0], packageName });
		service.startRegisterThread(request[0]);
	}

	private void storeRegistration(String[] registration) {
		if (registration == null || TextUtils.isEmpty(registration[0]) || TextUtils.isEmpty(registration[1])) {
			return;
		}
		if (!registration[0].equals(registered().get(registration[1]))) {
			registered().put(registration[1], registration[0]);
			PersistentStore.save(registered());
		}
	}

	/** Message ids as a JSON array, or a single id. */
	private void confirm(String messageIds) {
		JSONArray ids;
		try {
			ids = messageIds.trim().startsWith("[") ? new JSONArray(messageIds) : new JSONArray().put(messageIds);
		} catch (JSONException e) {
			Logger.error();
			return;
		}
		for (int i = 0; i < ids.length(); i++) {
			RequestPacket ack = new RequestPacket();
			ack.setCommand(RequestPacket.ACK);
			ack.setMessageId(ids.optString(i));
			ConnectionManager.getInstance().send(ack, null, null);
		}
	}

	private void cancel(String[] registration) {
		if (registration == null || TextUtils.isEmpty(registration[1])) {
			return;
		}
		String clientId = registration[0];
		String packageName = registration[1];
		service.unregisterUser(clientId);
		service.removeRegisteredPackage(new String[] { packageName, clientId });
		service.broadcastDestroyResult(packageName, 200);
	}

	private void packagesGone(String[] packageNames) {
		if (packageNames == null) {
			return;
		}
		for (String packageName : packageNames) {
			String clientId = (String) registered().get(packageName);
			if (!TextUtils.isEmpty(clientId)) {
				service.unregisterUser(clientId);
				service.removeRegisteredPackage(new String[] { packageName, clientId });
			}
		}
	}

	private HashMap registered() {
		return service.getRegisteredPackages();
	}
}
