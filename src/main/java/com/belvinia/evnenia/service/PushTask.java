package com.belvinia.evnenia.service;

import com.belvinia.evnenia.manager.MsgBadgeUtil;

import app.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one message of the app's own push off the main thread: {"type": 1, "id": link id}
 * notifies the link, {"type": 2, "id": notice id} the notice.
 */
class PushTask implements Runnable {
	final PushMessageDisposeService service;
	final String message;

	PushTask(PushMessageDisposeService service, String message) {
		this.service = service;
		this.message = message;
	}

	@Override
	public void run() {
		try {
			JSONObject json = new JSONObject(message);
			int id = json.optInt("id");
			MsgBadgeUtil badgeUtil = new MsgBadgeUtil(service.appContext);
			switch (json.optInt("type")) {
			case 1:
				service.showLinkNotification(id, badgeUtil);
				break;
			case 2:
				service.showMsgNotification(id, badgeUtil);
				break;
			default:
				Logger.debug("PushTask", "unknown push: " + message);
				break;
			}
		} catch (JSONException e) {
			Logger.error("PushTask", e);
		}
	}
}
