package com.belvinia.gpns.android.a;

import com.belvinia.gpns.android.util.StatusResponse;

/**
 * The reply to a RegisterPacket: on success, packetName is the client id the server gave the
 * registration, which pushes to that app carry.
 */
public class RegisterResponse extends StatusResponse {
	private String packetName;

	public String getPacketName() {
		return packetName;
	}
}
