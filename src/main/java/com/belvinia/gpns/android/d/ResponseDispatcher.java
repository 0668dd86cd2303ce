package com.belvinia.gpns.android.d;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.belvinia.gpns.android.b.ConnectionManager;
import com.belvinia.gpns.android.service.PushSDKService;
import com.belvinia.gpns.android.util.BaseResponse;
import com.belvinia.gpns.android.util.Logger;
import com.belvinia.gpns.android.util.RequestPacket;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Hands each push to the app it is for: the registered package whose client id the push names
 * gets it as a service start with ACTION_MESSAGE and the content in "message". A push handed on
 * is confirmed to the server.
 */
public class ResponseDispatcher {
	public static final String ACTION_MESSAGE = "com.belvinia.gpns.android.intent.MESSAGE";

	private static final ResponseDispatcher INSTANCE = new ResponseDispatcher();

	private ResponseDispatcher() {
	}

	public static ResponseDispatcher getInstance() {
		return INSTANCE;
	}

	public void dispatch(BaseResponse value) {
		if (!(value instanceof Push)) {
			return;
		}
		Push push = (Push) value;
		PushSDKService service = PushSDKService.instance;
		if (service == null || TextUtils.isEmpty(push.getPacketName())) {
			return;
		}
		String packageName = packageOf(service.getRegisteredPackages(), push.getPacketName());
		if (packageName == null) {
			Logger.trace();
			return;
		}
		Intent intent = new Intent(ACTION_MESSAGE);
		intent.setPackage(packageName);
		intent.putExtra("message", push.getContent());
		intent.putExtra("client_id", push.getPacketName());
		ComponentName started = null;
		try {
			started = service.startService(intent);
		} catch (RuntimeException e) {
			Logger.error();
		}
		if (started != null && !TextUtils.isEmpty(push.getMessageId())) {
			RequestPacket ack = new RequestPacket();
			ack.setCommand(RequestPacket.ACK);
			ack.setMessageId(push.getMessageId());
			ConnectionManager.getInstance().send(ack, null, null);
		}
	}

	/** The package registered under clientId (the map holds package name -> client id). */
	private static String packageOf(HashMap registered, String clientId) {
		if (registered == null) {
			return null;
		}
		Iterator it = registered.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if (clientId.equals(entry.getValue())) {
				return (String) entry.getKey();
			}
		}
		return null;
	}

	/**
	 * A push: {"command": 20, "messageId": ..., "packetName": client id, "content": text}.
	 */
	public static class Push extends BaseResponse {
		private String messageId;
		private String packetName;
		private String content;

		public String getMessageId() {
			return messageId;
		}

		public String getPacketName() {
			return packetName;
		}

		public String getContent() {
			return content;
		}
	}
}
