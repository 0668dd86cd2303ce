package com.belvinia.gpns.android.util;

/**
 * Outcome of a request in a reply's "status", and the "type" of a RegisterPacket that cancels a
 * registration (a RegisterPacket without a type registers).
 */
public enum ResultStatus {
	SUCCESS,
	FAILURE,
	UNREGISTER
}
