package com.belvinia.gpns.android.a;

import com.belvinia.gpns.android.util.RequestPacket;
import com.belvinia.gpns.android.util.ResultStatus;

/**
 * Registers an app of this device for pushes (packetName: the app's registration key), or with
 * type UNREGISTER cancels the registration whose client id is token.
 */
public class RegisterPacket extends RequestPacket {
	private String deviceId;
	private String packetName;
	private String clientId;
	private String version;
	private ResultStatus type;
	private String token;

	public RegisterPacket() {
		setCommand(REGISTER);
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setPacketName(String packetName) {
		this.packetName = packetName;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setType(ResultStatus type) {
		this.type = type;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
