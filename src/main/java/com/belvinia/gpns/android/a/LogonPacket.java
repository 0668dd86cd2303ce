/*
 * A logon request for the push server: the constructor fixes its command as LOGON, and the setters
 * fill the account, password, client id and version it carries.
 */
package com.belvinia.gpns.android.a;

import com.belvinia.gpns.android.util.RequestPacket;

/**
 * Logs this device on to the push server.
 */
public class LogonPacket extends RequestPacket {
	private String account;
	private String password;
	private String clientId;
	private String version;

	/**
	 * Callers never set the command themselves.
	 */
	public LogonPacket() {
		setCommand(LOGON);
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
