/*
 * Callback that Worker hands each incoming message with content.
 */
package com.belvinia.im;

public interface MessageHander {
	void handle(Message msg);
}
